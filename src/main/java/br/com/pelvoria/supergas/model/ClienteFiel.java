/*
 * Bundles the parts of the sign-in reply into one DTO, so a failed call can come back from
 * HttpRequest as this same type with mensagem set.
 */
package br.com.pelvoria.supergas.model;

import java.util.List;

/**
 * The sign-in envelope: the client, the establishments of the app, where the client is, and the
 * client's stamp cards and gifts not yet redeemed.
 */
public class ClienteFiel extends DTO
{
    private Cliente cliente;
    /**
     * Estabelecimento compares by id, so contains or indexOf on this list matches a separately
     * decoded copy with the same id.
     */
    private List<Estabelecimento> estabelecimentos;
    private Localizacao localizacao;
    private String appNome;
    /**
     * None of these lists gets a default, so each stays null when the reply leaves it out, unlike
     * Cliente.enderecos.
     */
    private List<CartelaCliente> cartelas;
    private List<BrindeCliente> brindes;

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public List<Estabelecimento> getEstabelecimentos() {
        return estabelecimentos;
    }

    public void setEstabelecimentos(List<Estabelecimento> estabelecimentos) {
        this.estabelecimentos = estabelecimentos;
    }

    public Localizacao getLocalizacao() {
        return localizacao;
    }

    public void setLocalizacao(Localizacao localizacao) {
        this.localizacao = localizacao;
    }

    public String getAppNome() {
        return appNome;
    }

    public void setAppNome(String appNome) {
        this.appNome = appNome;
    }

    public List<CartelaCliente> getCartelas() {
        return cartelas;
    }

    public void setCartelas(List<CartelaCliente> cartelas) {
        this.cartelas = cartelas;
    }

    public List<BrindeCliente> getBrindes() {
        return brindes;
    }

    public void setBrindes(List<BrindeCliente> brindes) {
        this.brindes = brindes;
    }
}
