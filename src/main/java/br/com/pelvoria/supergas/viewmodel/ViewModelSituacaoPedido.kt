/*
 * ViewModel for order screens. It holds an optional list of Pedido, two optional single Pedido
 * slots and four flags. Every field starts as null or false.
 */
package br.com.pelvoria.supergas.viewmodel

import androidx.lifecycle.ViewModel

import br.com.pelvoria.supergas.model.Pedido

import java.util.ArrayList

class ViewModelSituacaoPedido : ViewModel() {
    var listaPedido: ArrayList<Pedido>? = null
    var telaFromPedidos: Boolean = false
	var obterStatusPedido: Pedido? = null
	var pedido: Pedido? = null
	var definirSituacao: Boolean = false
	var atualizarStatusPedido: Boolean = false
}
