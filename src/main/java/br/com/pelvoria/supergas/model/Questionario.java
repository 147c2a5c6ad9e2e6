/*
 * Holds a questionnaire's id, its establishment's id and the question texts; RespostaQuestionario
 * refers back to it through idQuestionario.
 */
package br.com.pelvoria.supergas.model;

import java.util.List;

public class Questionario extends DTO
{
    private Long id;
    private Long idEstabelecimento;
    /**
     * Null when absent; as a List it keeps the order of the texts.
     */
    private List<String> perguntas;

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

    public List<String> getPerguntas() {
        return perguntas;
    }

    public void setPerguntas(List<String> perguntas) {
        this.perguntas = perguntas;
    }
}
