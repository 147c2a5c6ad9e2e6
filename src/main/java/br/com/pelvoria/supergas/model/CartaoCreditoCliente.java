/*
 * Describes a client's saved credit card: printed name, number, brand, expiry, the owning Cliente,
 * several token strings, an active flag, an app name and a CPF. Every field is an object type, so
 * any field not sent stays null, and no setter checks or formats what it stores.
 */
package br.com.pelvoria.supergas.model;

public class CartaoCreditoCliente extends DTO
{
    private Long id;
    private String codigoPagamento;
    private String nomeImpressoCartao;
    /**
     * Kept as text, so leading zeros and separators are stored as given.
     */
    private String numeroCartao;
    private String bandeira;
    /**
     * Month and year are stored as separate nullable Integers, with no range check on either.
     */
    private Integer mesValidade;
    private Integer anoValidade;
    /**
     * Holds the whole Cliente object rather than only its id.
     */
    private Cliente cliente;
    /**
     * Three separate token strings, each set on its own with no link between them here.
     */
    private String tokenCartao;
    private String tokenIugu;
    private String tokenLive;
    /**
     * Null is distinct from false; unboxing a null value throws NullPointerException.
     */
    private Boolean ativo;
    /**
     * Named appName here, while Cliente uses setAppNome.
     */
    private String appName;
    private String cpf;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCodigoPagamento() {
        return codigoPagamento;
    }

    public void setCodigoPagamento(String codigoPagamento) {
        this.codigoPagamento = codigoPagamento;
    }

    public String getNomeImpressoCartao() {
        return nomeImpressoCartao;
    }

    public void setNomeImpressoCartao(String nomeImpressoCartao) {
        this.nomeImpressoCartao = nomeImpressoCartao;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public Integer getMesValidade() {
        return mesValidade;
    }

    public void setMesValidade(Integer mesValidade) {
        this.mesValidade = mesValidade;
    }

    public Integer getAnoValidade() {
        return anoValidade;
    }

    public void setAnoValidade(Integer anoValidade) {
        this.anoValidade = anoValidade;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getTokenCartao() {
        return tokenCartao;
    }

    public void setTokenCartao(String tokenCartao) {
        this.tokenCartao = tokenCartao;
    }

    public String getTokenIugu() {
        return tokenIugu;
    }

    public void setTokenIugu(String tokenIugu) {
        this.tokenIugu = tokenIugu;
    }

    public String getTokenLive() {
        return tokenLive;
    }

    public void setTokenLive(String tokenLive) {
        this.tokenLive = tokenLive;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }
}
