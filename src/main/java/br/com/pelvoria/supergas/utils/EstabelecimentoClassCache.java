/*
 * Both fields start null, and each setter replaces one without touching the other, so after a new
 * establishment is set the previous menu stays until setCardapio is called.
 */
package br.com.pelvoria.supergas.utils;

import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.Estabelecimento;

/**
 * The establishment being ordered from and its menu, kept in ApplicationContext.
 */
public class EstabelecimentoClassCache
{
    private Estabelecimento estabelecimento;
    private Cardapio cardapio;

    public Estabelecimento getEstabelecimento() {
        return estabelecimento;
    }

    public void setEstabelecimento(Estabelecimento estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    public Cardapio getCardapio() {
        return cardapio;
    }

    public void setCardapio(Cardapio cardapio) {
        this.cardapio = cardapio;
    }
}
