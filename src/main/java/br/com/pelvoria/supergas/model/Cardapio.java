/*
 * Ties a menu to its establishment by idEstabelecimento and holds its CategoriaCardapio categories
 * and FormaPagamento methods. The getters return the same list objects that were set, with no
 * copy, so changes made through a getter also change this object.
 */
package br.com.pelvoria.supergas.model;

import java.util.List;

/**
 * An establishment's menu with the payment methods it takes.
 */
public class Cardapio extends DTO
{
    private Long id;
    private Long idEstabelecimento;
    /**
     * Null until set; code that loops over it must check for that first.
     */
    private List<CategoriaCardapio> categorias;
    /**
     * Like categorias, this is null until set.
     */
    private List<FormaPagamento> formasPagamento;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdEstabelecimento() {
        return idEstabelecimento;
    }

    public void setIdEstabelecimento(Long idEstabelecimento) {
        this.idEstabelecimento = idEstabelecimento;
    }

    public List<CategoriaCardapio> getCategorias() {
        return categorias;
    }

    public void setCategorias(List<CategoriaCardapio> categorias) {
        this.categorias = categorias;
    }

    public List<FormaPagamento> getFormasPagamento() {
        return formasPagamento;
    }

    public void setFormasPagamento(List<FormaPagamento> formasPagamento) {
        this.formasPagamento = formasPagamento;
    }
}
