/*
 * Carries a client's account data, contact details, device and app fields, and saved addresses as
 * plain getters and setters; as a DTO it can also hold an error mensagem from the server.
 */
package br.com.pelvoria.supergas.model;

import java.util.HashSet;
import java.util.Set;

public class Cliente extends DTO
{
    private Long id;
    private String nome;
    private String email;
    /**
     * Only a String is stored here; the class neither hashes nor checks it.
     */
    private String hashSenha;
    private String telefone;
    private String codigo;
    private String facebookId;
    private String codigoDispositivo;
    private String codigoCupomDesconto;
    private String appNome;
    private String plataforma;
    /**
     * The birth date is kept as text, so this class does no parsing or format check on it.
     */
    private String dataNascimentoTexto;
    private String codigoAmigo;
    private String cpf;
    /**
     * sexo and ativo are boxed, so null stays distinct from any set value; the class gives no
     * meaning to the numbers of sexo.
     */
    private Integer sexo;
    private Boolean ativo;
    // Empty when the server leaves it out: ManagerActivity's drawer copies it without a null check.
    private Set<Endereco> enderecos = new HashSet<>();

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHashSenha() {
        return hashSenha;
    }

    public void setHashSenha(String hashSenha) {
        this.hashSenha = hashSenha;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getCodigoDispositivo() {
        return codigoDispositivo;
    }

    public void setCodigoDispositivo(String codigoDispositivo) {
        this.codigoDispositivo = codigoDispositivo;
    }

    public String getCodigoCupomDesconto() {
        return codigoCupomDesconto;
    }

    public void setCodigoCupomDesconto(String codigoCupomDesconto) {
        this.codigoCupomDesconto = codigoCupomDesconto;
    }

    public String getAppNome() {
        return appNome;
    }

    public void setAppNome(String appNome) {
        this.appNome = appNome;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public void setPlataforma(String plataforma) {
        this.plataforma = plataforma;
    }

    public String getDataNascimentoTexto() {
        return dataNascimentoTexto;
    }

    public void setDataNascimentoTexto(String dataNascimentoTexto) {
        this.dataNascimentoTexto = dataNascimentoTexto;
    }

    public String getCodigoAmigo() {
        return codigoAmigo;
    }

    public void setCodigoAmigo(String codigoAmigo) {
        this.codigoAmigo = codigoAmigo;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public Integer getSexo() {
        return sexo;
    }

    public void setSexo(Integer sexo) {
        this.sexo = sexo;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    /**
     * Returns the held set itself, so adding or removing through it changes this client. Endereco
     * doesn't override equals, so the HashSet compares by identity: two decoded copies of the same
     * address stay two entries.
     */
    public Set<Endereco> getEnderecos() {
        return enderecos;
    }

    /**
     * Stores the reference as given, so a null passed here replaces the empty default.
     */
    public void setEnderecos(Set<Endereco> enderecos) {
        this.enderecos = enderecos;
    }
}
