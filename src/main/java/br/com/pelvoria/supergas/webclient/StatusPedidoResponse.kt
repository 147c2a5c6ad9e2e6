package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.StatusPedido

/**
 * Listener for status lookups; a failed call reaches failure with null.
 */
interface StatusPedidoResponse {
    fun success(statusPedido: StatusPedido?)
    fun failure(statusPedido: StatusPedido?)
}
