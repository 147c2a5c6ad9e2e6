/*
 * Holds one chat line: the text, who sent it, and whether it was received. It isn't a DTO and has
 * no Jackson annotation.
 */
package br.com.pelvoria.supergas.model;

/**
 * A chat message, kept on the device.
 */
public class ConversaChat
{
    private String mensagem;
    private String donoMensagem;
    /**
     * A primitive, so a new message starts as false.
     */
    private boolean recebida;

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getDonoMensagem() {
        return donoMensagem;
    }

    public void setDonoMensagem(String donoMensagem) {
        this.donoMensagem = donoMensagem;
    }

    public boolean isRecebida() {
        return recebida;
    }

    public void setRecebida(boolean recebida) {
        this.recebida = recebida;
    }
}
