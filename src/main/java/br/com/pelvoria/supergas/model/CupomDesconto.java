/*
 * Describes a discount coupon by its code and two amounts; as a DTO it can also carry an error
 * mensagem.
 */
package br.com.pelvoria.supergas.model;

public class CupomDesconto extends DTO
{
    private Long id;
    private String codigo;
    /**
     * A fixed value and a percentage are kept apart. This class doesn't tie them together, so
     * either, both or neither may be set.
     */
    private Double valorDesconto;
    private Double percentualDesconto;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public Double getPercentualDesconto() {
        return percentualDesconto;
    }

    public void setPercentualDesconto(Double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }
}
