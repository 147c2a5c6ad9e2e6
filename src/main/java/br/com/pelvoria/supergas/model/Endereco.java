/*
 * Holds one address of a client, with coordinates and a taxaEntrega value; as a DTO it can carry
 * an error mensagem. It adds no equals, so two objects for the same address compare unequal.
 */
package br.com.pelvoria.supergas.model;

public class Endereco extends DTO
{
    private Long id;
    /**
     * Links back to the owning client by id only; nothing here holds a Cliente reference.
     */
    private Long idCliente;
    /**
     * As a String, a cep with leading zeros keeps them.
     */
    private String cep;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String estado;
    private String referencia;
    /**
     * latitude and longitude are boxed, so an address without coordinates keeps null rather than
     * 0.0, which is a real point.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Stored per address and separate from Estabelecimento.taxaEntrega and Pedido.taxaEntrega;
     * this class doesn't say which one applies.
     */
    private Double taxaEntrega;
    /**
     * A Boolean, so null, true and false are three distinct states.
     */
    private Boolean ativo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Long idCliente) {
        this.idCliente = idCliente;
    }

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

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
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

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getTaxaEntrega() {
        return taxaEntrega;
    }

    public void setTaxaEntrega(Double taxaEntrega) {
        this.taxaEntrega = taxaEntrega;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
