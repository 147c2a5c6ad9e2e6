/*
 * Holds one client's answers to a questionnaire, linked by idQuestionario and idCliente, with
 * integer notas and a free comment; as a DTO it can carry an error mensagem.
 */
package br.com.pelvoria.supergas.model;

import java.util.List;

public class RespostaQuestionario extends DTO
{
    private Long id;
    private Long idQuestionario;
    private Long idCliente;
    /**
     * Boxed Integers, so any single entry may be null; the class doesn't check how many values
     * there are or their range.
     */
    private List<Integer> notas;
    private String comentario;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdQuestionario() {
        return idQuestionario;
    }

    public void setIdQuestionario(Long idQuestionario) {
        this.idQuestionario = idQuestionario;
    }

    public Long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Long idCliente) {
        this.idCliente = idCliente;
    }

    public List<Integer> getNotas() {
        return notas;
    }

    public void setNotas(List<Integer> notas) {
        this.notas = notas;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
