/*
 * Holds one option's id, name and price. It isn't a DTO and defines no equals, so two copies of
 * the same option compare by identity.
 */
package br.com.pelvoria.supergas.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An option of a product, with its extra price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpcaoItemCardapio
{
    private Long id;
    private String nome;
    /**
     * Null when absent, not 0.0.
     */
    private Double preco;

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

    public Double getPreco() {
        return preco;
    }

    public void setPreco(Double preco) {
        this.preco = preco;
    }
}
