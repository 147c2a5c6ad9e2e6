/*
 * Holds the configuration the server sends for the whole app as a plain bean: each field has one
 * getter and one setter, and none of them checks or converts what it stores. Strings stay null and
 * primitives stay 0 or false until a setter runs. Screens read it through ApplicationContext, as
 * TelaPrimeiroAcesso does for permiteLoginTelefone.
 */
package br.com.pelvoria.supergas.model;

/**
 * The app configuration sent by the server: tabs (ACAO*), their labels (MENU*), design, flags, texts
 * and colours as "#RRGGBB" strings.
 */
public class AplicativoDados extends DTO
{
    /**
     * Five action slots, ACAO1 to ACAO5, but only four MENU label fields follow, so ACAO5 has no
     * label of its own in this class.
     */
    private String ACAO1;
    private String ACAO2;
    private String ACAO3;
    private String ACAO4;
    private String ACAO5;
    /**
     * Labels numbered to match ACAO1 to ACAO4.
     */
    private String MENU1;
    private String MENU2;
    private String MENU3;
    private String MENU4;
    /**
     * A primitive int, so it reads 0 until set; the meaning of each number is not defined in this
     * class.
     */
    private int design;
    /**
     * Primitive flags: a value never set reads as false, unlike the Boolean wrappers in models
     * such as BrindeCliente, which can be null.
     */
    private boolean apenasDelivery;
    private boolean possuiDelivery;
    private boolean cpfObrigatorio;
    /**
     * TelaPrimeiroAcesso.onCreate hides the phone sign-in button when this is false.
     */
    private boolean permiteLoginTelefone;
    /**
     * URLs kept as plain text with no format check, so a bad address only shows up where it is
     * loaded.
     */
    private String urlImagemCabecalho;
    private String urlImgAindaNaoTemSelo;
    private String urlImgTelaPromocao;
    private String fraseTelaPromocao;
    private String textoConvidarAmigos;
    private String textoPromocaoIndicacao;
    /**
     * Two token strings passed through exactly as they are received.
     */
    private String tokenIuguId;
    private String tokenIuguCabecalho;
    private String appNome;
    /**
     * Each colour is text, and it is null when not set, so code that turns it into a colour must
     * handle null and bad input.
     */
    private String corPadrao;
    private String corTitulos;
    private String corSubtitulos;
    private String corTextoDestaque;
    private String corBackground;
    private String corFundoCardapio;
    private String corBackgroundCabecalho;
    private String corFonteBotoes;
    private String corRodape;
    private String corBotoesRodape;
    private String corBotoesCabecalho;
    private String corItemSelecionadoRodape;

    /**
     * Like every String getter here, returns null when the value was never set.
     */
    public String getACAO1() {
        return ACAO1;
    }

    public void setACAO1(String ACAO1) {
        this.ACAO1 = ACAO1;
    }

    public String getACAO2() {
        return ACAO2;
    }

    public void setACAO2(String ACAO2) {
        this.ACAO2 = ACAO2;
    }

    public String getACAO3() {
        return ACAO3;
    }

    public void setACAO3(String ACAO3) {
        this.ACAO3 = ACAO3;
    }

    public String getACAO4() {
        return ACAO4;
    }

    public void setACAO4(String ACAO4) {
        this.ACAO4 = ACAO4;
    }

    public String getACAO5() {
        return ACAO5;
    }

    public void setACAO5(String ACAO5) {
        this.ACAO5 = ACAO5;
    }

    public String getMENU1() {
        return MENU1;
    }

    public void setMENU1(String MENU1) {
        this.MENU1 = MENU1;
    }

    public String getMENU2() {
        return MENU2;
    }

    public void setMENU2(String MENU2) {
        this.MENU2 = MENU2;
    }

    public String getMENU3() {
        return MENU3;
    }

    public void setMENU3(String MENU3) {
        this.MENU3 = MENU3;
    }

    public String getMENU4() {
        return MENU4;
    }

    public void setMENU4(String MENU4) {
        this.MENU4 = MENU4;
    }

    /**
     * Returns 0 when no design was set.
     */
    public int getDesign() {
        return design;
    }

    public void setDesign(int design) {
        this.design = design;
    }

    public boolean isApenasDelivery() {
        return apenasDelivery;
    }

    public void setApenasDelivery(boolean apenasDelivery) {
        this.apenasDelivery = apenasDelivery;
    }

    public boolean isPossuiDelivery() {
        return possuiDelivery;
    }

    public void setPossuiDelivery(boolean possuiDelivery) {
        this.possuiDelivery = possuiDelivery;
    }

    public boolean isCpfObrigatorio() {
        return cpfObrigatorio;
    }

    public void setCpfObrigatorio(boolean cpfObrigatorio) {
        this.cpfObrigatorio = cpfObrigatorio;
    }

    /**
     * Returns false when the value was never set, which hides phone sign-in.
     */
    public boolean isPermiteLoginTelefone() {
        return permiteLoginTelefone;
    }

    public void setPermiteLoginTelefone(boolean permiteLoginTelefone) {
        this.permiteLoginTelefone = permiteLoginTelefone;
    }

    public String getUrlImagemCabecalho() {
        return urlImagemCabecalho;
    }

    public void setUrlImagemCabecalho(String urlImagemCabecalho) {
        this.urlImagemCabecalho = urlImagemCabecalho;
    }

    public String getUrlImgAindaNaoTemSelo() {
        return urlImgAindaNaoTemSelo;
    }

    public void setUrlImgAindaNaoTemSelo(String urlImgAindaNaoTemSelo) {
        this.urlImgAindaNaoTemSelo = urlImgAindaNaoTemSelo;
    }

    public String getUrlImgTelaPromocao() {
        return urlImgTelaPromocao;
    }

    public void setUrlImgTelaPromocao(String urlImgTelaPromocao) {
        this.urlImgTelaPromocao = urlImgTelaPromocao;
    }

    public String getFraseTelaPromocao() {
        return fraseTelaPromocao;
    }

    public void setFraseTelaPromocao(String fraseTelaPromocao) {
        this.fraseTelaPromocao = fraseTelaPromocao;
    }

    public String getTextoConvidarAmigos() {
        return textoConvidarAmigos;
    }

    public void setTextoConvidarAmigos(String textoConvidarAmigos) {
        this.textoConvidarAmigos = textoConvidarAmigos;
    }

    public String getTextoPromocaoIndicacao() {
        return textoPromocaoIndicacao;
    }

    public void setTextoPromocaoIndicacao(String textoPromocaoIndicacao) {
        this.textoPromocaoIndicacao = textoPromocaoIndicacao;
    }

    public String getTokenIuguId() {
        return tokenIuguId;
    }

    public void setTokenIuguId(String tokenIuguId) {
        this.tokenIuguId = tokenIuguId;
    }

    public String getTokenIuguCabecalho() {
        return tokenIuguCabecalho;
    }

    public void setTokenIuguCabecalho(String tokenIuguCabecalho) {
        this.tokenIuguCabecalho = tokenIuguCabecalho;
    }

    public String getAppNome() {
        return appNome;
    }

    public void setAppNome(String appNome) {
        this.appNome = appNome;
    }

    /**
     * Returns the raw text with no parsing, so a malformed value reaches the caller unchanged.
     */
    public String getCorPadrao() {
        return corPadrao;
    }

    public void setCorPadrao(String corPadrao) {
        this.corPadrao = corPadrao;
    }

    public String getCorTitulos() {
        return corTitulos;
    }

    public void setCorTitulos(String corTitulos) {
        this.corTitulos = corTitulos;
    }

    public String getCorSubtitulos() {
        return corSubtitulos;
    }

    public void setCorSubtitulos(String corSubtitulos) {
        this.corSubtitulos = corSubtitulos;
    }

    public String getCorTextoDestaque() {
        return corTextoDestaque;
    }

    public void setCorTextoDestaque(String corTextoDestaque) {
        this.corTextoDestaque = corTextoDestaque;
    }

    public String getCorBackground() {
        return corBackground;
    }

    public void setCorBackground(String corBackground) {
        this.corBackground = corBackground;
    }

    public String getCorFundoCardapio() {
        return corFundoCardapio;
    }

    public void setCorFundoCardapio(String corFundoCardapio) {
        this.corFundoCardapio = corFundoCardapio;
    }

    public String getCorBackgroundCabecalho() {
        return corBackgroundCabecalho;
    }

    public void setCorBackgroundCabecalho(String corBackgroundCabecalho) {
        this.corBackgroundCabecalho = corBackgroundCabecalho;
    }

    public String getCorFonteBotoes() {
        return corFonteBotoes;
    }

    public void setCorFonteBotoes(String corFonteBotoes) {
        this.corFonteBotoes = corFonteBotoes;
    }

    public String getCorRodape() {
        return corRodape;
    }

    public void setCorRodape(String corRodape) {
        this.corRodape = corRodape;
    }

    public String getCorBotoesRodape() {
        return corBotoesRodape;
    }

    public void setCorBotoesRodape(String corBotoesRodape) {
        this.corBotoesRodape = corBotoesRodape;
    }

    public String getCorBotoesCabecalho() {
        return corBotoesCabecalho;
    }

    public void setCorBotoesCabecalho(String corBotoesCabecalho) {
        this.corBotoesCabecalho = corBotoesCabecalho;
    }

    public String getCorItemSelecionadoRodape() {
        return corItemSelecionadoRodape;
    }

    /**
     * Stores the value as given, with no check for the "#RRGGBB" form described above.
     */
    public void setCorItemSelecionadoRodape(String corItemSelecionadoRodape) {
        this.corItemSelecionadoRodape = corItemSelecionadoRodape;
    }
}
