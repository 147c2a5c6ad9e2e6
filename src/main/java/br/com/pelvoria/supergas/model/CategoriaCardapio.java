/*
 * Groups menu products under a named category. Unlike the DTO subclasses it has no mensagem field,
 * and its own annotation makes Jackson skip unknown keys.
 */
package br.com.pelvoria.supergas.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriaCardapio
{
    private Long id;
    private String nome;
    /**
     * Null, not empty, when never set.
     */
    private List<ItemCardapio> itens;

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

    public List<ItemCardapio> getItens() {
        return itens;
    }

    public void setItens(List<ItemCardapio> itens) {
        this.itens = itens;
    }
}
