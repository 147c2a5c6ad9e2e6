/*
 * Holds a cart line made of the menu product, a quantity, the chosen options, a note and a stored
 * unit price, and overrides equals and hashCode on id alone.
 */
package br.com.pelvoria.supergas.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;
import java.util.Objects;

/**
 * An item in the cart: a product with its chosen options; valorUnitario is the product and options price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemPedido
{
    private Long id;
    private ItemCardapio itemCardapio;
    private Integer quantidade;
    private List<OpcaoItemCardapio> opcoes;
    private String observacao;
    /**
     * Stored, not computed, so it keeps its value when opcoes or itemCardapio change. With a base
     * of 20.0 and one option at 3.5, a line set to 23.5 stays 23.5 until it is set again.
     */
    private Double valorUnitario;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ItemCardapio getItemCardapio() {
        return itemCardapio;
    }

    public void setItemCardapio(ItemCardapio itemCardapio) {
        this.itemCardapio = itemCardapio;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public List<OpcaoItemCardapio> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(List<OpcaoItemCardapio> opcoes) {
        this.opcoes = opcoes;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    /**
     * Equal by id, so that separately decoded copies match in lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only id counts: lines with id 5 but quantities 1 and 3 are equal, so remove on a list
        // drops the first of them. A line with a null id equals only itself.
        return id != null && id.equals(((ItemPedido) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
