/*
 * Resolves all twelve colours once, in the constructor, and offers only getters, so later changes
 * to the AplicativoDados object don't reach an instance already built.
 */
package br.com.pelvoria.supergas.model;

import android.graphics.Color;

/**
 * The app's colours as ints, made from the "#RRGGBB" strings of AplicativoDados when the app data
 * arrives. A colour the server leaves out or sends unreadable takes a default.
 */
public class CoresAplicativo
{
    private int corPadrao;
    private int corTitulos;
    private int corSubtitulos;
    private int corTextoDestaque;
    private int corBackgroundGeral;
    private int corBackgroundCardapio;
    private int corBackgroundCabecalho;
    private int corFonteBotoes;
    private int corRodape;
    private int corBotoesRodape;
    private int corBotoesCabecalho;
    private int corItemSelecionadoRodape;

    /**
     * dados must not be null, since each line reads a getter from it. Some fields take a
     * differently named source, such as corBackgroundGeral from getCorBackground and
     * corBackgroundCardapio from getCorFundoCardapio.
     */
    public CoresAplicativo(AplicativoDados dados) {
        corPadrao = cor(dados.getCorPadrao(), 0xFFE65100);
        corTitulos = cor(dados.getCorTitulos(), 0xFF212121);
        corSubtitulos = cor(dados.getCorSubtitulos(), 0xFF616161);
        corTextoDestaque = cor(dados.getCorTextoDestaque(), 0xFFE65100);
        corBackgroundGeral = cor(dados.getCorBackground(), Color.WHITE);
        corBackgroundCardapio = cor(dados.getCorFundoCardapio(), 0xFFF5F5F5);
        corBackgroundCabecalho = cor(dados.getCorBackgroundCabecalho(), 0xFFE65100);
        corFonteBotoes = cor(dados.getCorFonteBotoes(), Color.WHITE);
        corRodape = cor(dados.getCorRodape(), Color.WHITE);
        corBotoesRodape = cor(dados.getCorBotoesRodape(), 0xFF757575);
        corBotoesCabecalho = cor(dados.getCorBotoesCabecalho(), Color.WHITE);
        corItemSelecionadoRodape = cor(dados.getCorItemSelecionadoRodape(), 0xFFE65100);
    }

    /**
     * Returns the fallback for null or for any text that Color.parseColor rejects with
     * IllegalArgumentException. For example, "#1E88E5" gives the opaque int 0xFF1E88E5, while
     * "blue-ish" gives padrao.
     */
    private static int cor(String hex, int padrao) {
        try {
            // Checking null first keeps null away from parseColor, which would fail on it with a
            // NullPointerException that this catch doesn't handle.
            return hex == null ? padrao : Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return padrao;
        }
    }

    public int getCorPadrao() {
        return corPadrao;
    }

    public int getCorTitulos() {
        return corTitulos;
    }

    public int getCorSubtitulos() {
        return corSubtitulos;
    }

    public int getCorTextoDestaque() {
        return corTextoDestaque;
    }

    public int getCorBackgroundGeral() {
        return corBackgroundGeral;
    }

    public int getCorBackgroundCardapio() {
        return corBackgroundCardapio;
    }

    public int getCorBackgroundCabecalho() {
        return corBackgroundCabecalho;
    }

    public int getCorFonteBotoes() {
        return corFonteBotoes;
    }

    public int getCorRodape() {
        return corRodape;
    }

    public int getCorBotoesRodape() {
        return corBotoesRodape;
    }

    public int getCorBotoesCabecalho() {
        return corBotoesCabecalho;
    }

    public int getCorItemSelecionadoRodape() {
        return corItemSelecionadoRodape;
    }
}
