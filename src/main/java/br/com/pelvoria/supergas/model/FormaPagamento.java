/*
 * Holds one payment method: an id, a nome and a free tipo string with no fixed set of values here;
 * as a DTO it can also carry an error mensagem.
 */
package br.com.pelvoria.supergas.model;

public class FormaPagamento extends DTO
{
    private Long id;
    private String nome;
    private String tipo;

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

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
