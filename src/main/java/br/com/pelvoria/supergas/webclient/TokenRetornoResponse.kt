package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.view.TokenRetorno

/**
 * Listener for the SMS code request; RequestWebClient only calls success.
 */
interface TokenRetornoResponse {
    fun success(tokenRetorno: TokenRetorno?)
    fun failure(tokenRetorno: TokenRetorno?)
}
