/*
 * Pairs a client id with an establishment id as a message body; both are boxed Longs and may be
 * null, and as a DTO it can carry an error mensagem.
 */
package br.com.pelvoria.supergas.model;

public class ClienteEstabelecimento extends DTO
{
    private Long idCliente;
    private Long idEstabelecimento;

    public Long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Long idCliente) {
        this.idCliente = idCliente;
    }

    public Long getIdEstabelecimento() {
        return idEstabelecimento;
    }

    public void setIdEstabelecimento(Long idEstabelecimento) {
        this.idEstabelecimento = idEstabelecimento;
    }
}
