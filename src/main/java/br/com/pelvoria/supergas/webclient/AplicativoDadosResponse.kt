/*
 * Callback for AplicativoDados requests with success and failure paths; both may receive null.
 */
package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.AplicativoDados

interface AplicativoDadosResponse {
	fun success(aplicativoDados: AplicativoDados?)
	fun failure(aplicativoDados: AplicativoDados?)
}
