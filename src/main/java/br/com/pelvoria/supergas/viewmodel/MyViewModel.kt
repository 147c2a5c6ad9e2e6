/*
 * ViewModel wrapping an ApplicationContext holder. The setters write into the current holder,
 * which can be swapped as a whole.
 */
package br.com.pelvoria.supergas.viewmodel

import androidx.lifecycle.ViewModel

import br.com.pelvoria.supergas.model.Cliente
import br.com.pelvoria.supergas.model.ClienteFiel
import br.com.pelvoria.supergas.utils.ApplicationContext

class MyViewModel : ViewModel() {
	var dados = ApplicationContext()

	fun setClienteFiel(clienteFiel: ClienteFiel){
		dados.setClienteFiel(clienteFiel)
	}

	fun setCliente(cliente: Cliente){
		// The safe call makes this a no-op if no ClienteFiel has been set yet.
		dados.getClienteFiel()?.cliente = cliente
	}

	/**
	 * Later setters then write into the supplied object, not the old holder.
	 */
	fun setApplicationContext(applicationContext: ApplicationContext){
		dados = applicationContext
	}

	/**
	 * An untyped slot that holds an empty placeholder until setObject is called.
	 */
	var obj: Any = Any()

	fun setObject(`object`: Any){
		obj = `object`
	}
}
