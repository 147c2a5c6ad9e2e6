package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.StatusPedido

/**
 * Listener for status lookups; RequestWebClient only ever calls success.
 */
interface StatusPedidoResponse {
    fun success(statusPedido: StatusPedido?)
    fun failure(statusPedido: StatusPedido?)
}
