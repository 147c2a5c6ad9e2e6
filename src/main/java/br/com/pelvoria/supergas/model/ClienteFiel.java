package br.com.pelvoria.supergas.model;

import java.util.List;

/**
 * The sign-in envelope: the client, the establishments of the app and where the client is.
 */
public class ClienteFiel extends DTO
{
    private Cliente cliente;
    private List<Estabelecimento> estabelecimentos;
    private Localizacao localizacao;
    private String appNome;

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
}
