package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.view.TokenRetorno

/**
 * Listener for the SMS code request; a failed call reaches failure with null.
 */
interface TokenRetornoResponse {
    fun success(tokenRetorno: TokenRetorno?)
    fun failure(tokenRetorno: TokenRetorno?)
}
