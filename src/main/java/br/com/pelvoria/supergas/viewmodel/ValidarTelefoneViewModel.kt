/*
 * ViewModel that keeps the selected FormaPagamento, which is null until one is chosen.
 */
package br.com.pelvoria.supergas.viewmodel

import androidx.lifecycle.ViewModel

import br.com.pelvoria.supergas.model.FormaPagamento

class ValidarTelefoneViewModel : ViewModel(){
	var formaPagamentoSelecionada: FormaPagamento? = null
}
