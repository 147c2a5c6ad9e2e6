/*
 * Callback for ClienteFiel requests with success and failure paths; both may receive null.
 */
package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.ClienteFiel

interface ClienteFielResponse {
	fun success(clienteFiel: ClienteFiel?)
	fun failure(clienteFiel: ClienteFiel?)
}
