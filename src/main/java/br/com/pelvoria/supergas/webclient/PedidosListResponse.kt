/*
 * Callback for order lists. Success receives the Pedido list and failure receives a DTO instead;
 * both may be null.
 */
package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.DTO
import br.com.pelvoria.supergas.model.Pedido

import java.util.ArrayList

interface PedidosListResponse {
	fun success(pedidos: ArrayList<Pedido>?)
	fun failure(dto: DTO?)
}
