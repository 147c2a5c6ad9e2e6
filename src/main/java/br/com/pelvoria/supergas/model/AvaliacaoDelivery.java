/*
 * Holds one rating for a delivery order, linked to it by idPedido, with a numeric nota and a
 * free-text comentario; every field is a wrapper type, so any value not set stays null.
 */
package br.com.pelvoria.supergas.model;

public class AvaliacaoDelivery extends DTO
{
    private Long id;
    private Long idPedido;
    /**
     * No range is enforced here; any Integer, or null, is accepted.
     */
    private Integer nota;
    private String comentario;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(Long idPedido) {
        this.idPedido = idPedido;
    }

    public Integer getNota() {
        return nota;
    }

    public void setNota(Integer nota) {
        this.nota = nota;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
