/*
 * Callback for replacing one CartelaCliente with another; either argument may be null.
 */
package br.com.pelvoria.supergas.utils

import br.com.pelvoria.supergas.model.CartelaCliente

interface RemoverCartela {
    fun trocarCartela(oldCartela: CartelaCliente?, newCartela: CartelaCliente?)
}
