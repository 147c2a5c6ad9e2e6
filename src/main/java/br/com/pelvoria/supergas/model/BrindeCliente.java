/*
 * Holds one gift a client has, linked by id to the client and to a cartela, with its description
 * and whether it was redeemed; every field is a nullable wrapper type.
 */
package br.com.pelvoria.supergas.model;

public class BrindeCliente extends DTO
{
    private Long id;
    private Long idCliente;
    private Long idCartela;
    private String descricao;
    /**
     * A Boolean wrapper, so null means unknown rather than false; unboxing a null value in a
     * condition throws NullPointerException.
     */
    private Boolean resgatado;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Long idCliente) {
        this.idCliente = idCliente;
    }

    public Long getIdCartela() {
        return idCartela;
    }

    public void setIdCartela(Long idCartela) {
        this.idCartela = idCartela;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Boolean getResgatado() {
        return resgatado;
    }

    public void setResgatado(Boolean resgatado) {
        this.resgatado = resgatado;
    }
}
