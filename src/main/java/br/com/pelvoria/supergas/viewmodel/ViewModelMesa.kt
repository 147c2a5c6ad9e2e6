package br.com.pelvoria.supergas.viewmodel

import androidx.lifecycle.ViewModel

import br.com.pelvoria.supergas.model.Endereco

class ViewModelMesa : ViewModel() {

    //JSON Code To Pedido Mesa (QrCode)
    //Not null if it was qrcode read
    var codigoMesa: String? = null

    //For define if pedido is mesa (qrCode) Or manual
    var pedidoMesa: Boolean = false
    /**
     * Starts false and is never set by this class itself.
     */
    var pedindo: Boolean = false

    //Mesa Endereço
    var endereco: Endereco? = null
}
