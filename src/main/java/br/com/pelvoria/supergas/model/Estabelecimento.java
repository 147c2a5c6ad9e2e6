/*
 * Holds an establishment's name, logo address, banners, delivery-time text and taxaEntrega. Among
 * the models shown, only this class and ItemPedido override equals and hashCode.
 */
package br.com.pelvoria.supergas.model;

import java.util.List;
import java.util.Objects;

public class Estabelecimento extends DTO
{
    private Long id;
    private String nome;
    private String tempoEntregaTexto;
    private String urlLogo;
    private Double taxaEntrega;
    private List<String> banners;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTempoEntregaTexto() {
        return tempoEntregaTexto;
    }

    public void setTempoEntregaTexto(String tempoEntregaTexto) {
        this.tempoEntregaTexto = tempoEntregaTexto;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public Double getTaxaEntrega() {
        return taxaEntrega;
    }

    public void setTaxaEntrega(Double taxaEntrega) {
        this.taxaEntrega = taxaEntrega;
    }

    public List<String> getBanners() {
        return banners;
    }

    public void setBanners(List<String> banners) {
        this.banners = banners;
    }

    /**
     * Equal by id, so that separately decoded copies match in lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A null id matches no other object, only the same instance; two objects with id 7 match
        // even if every other field differs.
        return id != null && id.equals(((Estabelecimento) o).id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id and the Long's hash otherwise, so equal objects
        // always share a hash, as HashSet and HashMap require.
        return Objects.hashCode(id);
    }
}
