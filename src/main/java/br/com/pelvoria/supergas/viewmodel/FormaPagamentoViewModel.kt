/*
 * ViewModel holding the payment methods list, which is null until set, and the isPedindo flag,
 * which starts false.
 */
package br.com.pelvoria.supergas.viewmodel

import androidx.lifecycle.ViewModel

import br.com.pelvoria.supergas.model.FormaPagamento

class FormaPagamentoViewModel : ViewModel() {

    var isPedindo: Boolean = false

    //Lista de formas de pagamento
    var formasPagamento: List<FormaPagamento>? = null
}
