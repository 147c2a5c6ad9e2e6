/*
 * ViewModel holding only the possuiPedidoMesa flag, which starts false.
 */
package br.com.pelvoria.supergas.viewmodel

import androidx.lifecycle.ViewModel

class ViewModelEstabelecimento : ViewModel() {

    var possuiPedidoMesa: Boolean = false
}
