package br.com.pelvoria.supergas.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of every model the server sends or receives. A reply that carries a mensagem is an error
 * reply (see Util.possuiErroDto); a failed request also hands back a DTO with the message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DTO
{
    /**
     * On a failed request, HttpRequest puts the request's own error message here only when this is
     * null or empty.
     */
    private String mensagem;

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
