/*
 * Callback for Pedido requests with success and failure paths; both may receive null.
 */
package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.Pedido

interface PedidoResponse {
	fun success(pedido: Pedido?)
	fun failure(pedido: Pedido?)
}
