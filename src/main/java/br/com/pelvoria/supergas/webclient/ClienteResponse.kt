/*
 * Callback for Cliente requests with success and failure paths; both may receive null.
 */
package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.Cliente

interface ClienteResponse {
	fun success(cliente: Cliente?)
	fun failure(cliente: Cliente?)
}
