/*
 * Carries a client id, a phone and a typed code as one DTO; each setter stores its value as given,
 * and each getter hands it back with no checks or conversion.
 */
package br.com.pelvoria.supergas.view;

import br.com.pelvoria.supergas.model.DTO;

/**
 * A phone and the code the client typed.
 */
public class TokenCliente extends DTO
{
    private Long idCliente;
    private String telefone;
    private String codigo;

    public Long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Long idCliente) {
        this.idCliente = idCliente;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
