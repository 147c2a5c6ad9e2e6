/*
 * Holds a product's id, name, description, base price and the options offered for it. It isn't a
 * DTO and defines no equals, so copies compare by identity.
 */
package br.com.pelvoria.supergas.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * A product of the menu.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemCardapio
{
    private Long id;
    private String nome;
    private String descricao;
    private Double preco;
    /**
     * These are the options available for the product; ItemPedido keeps its own list of the ones
     * chosen. Null when absent.
     */
    private List<OpcaoItemCardapio> opcoes;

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

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Double getPreco() {
        return preco;
    }

    public void setPreco(Double preco) {
        this.preco = preco;
    }

    public List<OpcaoItemCardapio> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(List<OpcaoItemCardapio> opcoes) {
        this.opcoes = opcoes;
    }
}
