package br.com.pelvoria.supergas.utils;

/**
 * URL_SISTEMA is not final, but the system property is read only once, when this class loads.
 * Setting the property after that has no effect.
 */
public class Constantes
{
    /**
     * The server's base URL, ending in "/". The system property supergas.url points it at another
     * server (the stand-in on this machine, for the start and the tests).
     */
    public static String URL_SISTEMA = System.getProperty("supergas.url", "http://localhost:8080/");

    public static final String BROADCAST_STATUS_PEDIDO = "br.com.pelvoria.supergas.STATUS_PEDIDO";
    public static final String CANAL_NAME = "Pedidos";
    public static final String CODIGO_SHARED_PREFERENCES = "br.com.pelvoria.supergas.preferencias";
    /**
     * Name of the file in the app's private storage that Util.getTextoLido reads.
     */
    public static final String ARQUIVO_CACHE_DADOS = "dados_aplicativo.json";

    /** Values of AplicativoDados.getDesign(); any other value is the standard design. */
    public static final int DESIGN_TELA_INICIAL_SEM_TEXTO_SEM_MENU = 1;
    /**
     * These numbers are compared with AplicativoDados.getDesign(), so they must stay equal to the
     * values that method returns.
     */
    public static final int DESIGN_TELA_INICIAL_SEM_MENU_FIXO = 2;
    public static final int DESIGN_TELA_INICIAL_SEM_MENU_ADAPTAVEL = 3;
    public static final int DESIGN_TELA_INICIAL_ORDEM_ANTIGA = 4;
    public static final int DESIGN_MENU_INFERIOR_SEM_TEXTO = 5;
}
