/*
 * Holds the address parts a cep lookup returns. The five names match Endereco's fields, so each
 * value copies across one-for-one, while Endereco's numero, complemento and referencia have no
 * counterpart here.
 */
package br.com.pelvoria.supergas.model;

/**
 * As a DTO, a failed lookup can come back as this type with mensagem set.
 */
public class RetornoCep extends DTO
{
    private String cep;
    private String logradouro;
    private String bairro;
    private String cidade;
    private String estado;

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
