/*
 * Holds one stamp-card record that ties a client id to an establishment id, with the stamp counts
 * and the brinde text; as a DTO it can also carry an error mensagem in the same object.
 */
package br.com.pelvoria.supergas.model;

/**
 * A client's stamp card at an establishment.
 */
public class CartelaCliente extends DTO
{
    private Long id;
    private Long idCliente;
    private Long idEstabelecimento;
    /**
     * Both counts are boxed Integers and stay null when never set. The class computes nothing from
     * them, so a figure such as 3 of 10 has to be read with a null check on each.
     */
    private Integer quantidadeSelos;
    private Integer totalSelos;
    private String brinde;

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

    public Long getIdEstabelecimento() {
        return idEstabelecimento;
    }

    public void setIdEstabelecimento(Long idEstabelecimento) {
        this.idEstabelecimento = idEstabelecimento;
    }

    public Integer getQuantidadeSelos() {
        return quantidadeSelos;
    }

    public void setQuantidadeSelos(Integer quantidadeSelos) {
        this.quantidadeSelos = quantidadeSelos;
    }

    public Integer getTotalSelos() {
        return totalSelos;
    }

    public void setTotalSelos(Integer totalSelos) {
        this.totalSelos = totalSelos;
    }

    public String getBrinde() {
        return brinde;
    }

    public void setBrinde(String brinde) {
        this.brinde = brinde;
    }
}
