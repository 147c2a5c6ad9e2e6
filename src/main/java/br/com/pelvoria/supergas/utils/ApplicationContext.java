/*
 * Holds one shared instance whose getters and setters let the screens share the current app data,
 * client, establishment cache, main address, payment method, orders and order status. getInstance
 * builds that instance lazily, and setInstance swaps it whole. The colours are derived state: they
 * have no setter of their own and are rebuilt whenever the app data is set, so through these
 * setters they always match the app data.
 */
package br.com.pelvoria.supergas.utils;

import java.util.List;

import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.SituacaoPedido;

/**
 * The app's state for the whole process. It is written to and read back from a file with Gson,
 * so it holds only models.
 */
public class ApplicationContext
{
    /** Shows the screens still under test and sends card data to the card-token service in test mode. */
    public static boolean isTest = false;

    /**
     * Static, so Gson's default exclusion of static fields keeps it, like isTest, out of any
     * serialized copy of the context.
     */
    private static ApplicationContext instance;

    private AplicativoDados aplicativoDados;
    private CoresAplicativo coresAplicativo;
    private ClienteFiel clienteFiel;
    private EstabelecimentoClassCache estabelecimentoClassCache;
    private Endereco enderecoPrincipal;
    private FormaPagamento formaPagamento;
    private Pedido pedido;
    private List<Pedido> pedidos;
    private SituacaoPedido situacaoPedido;
    private String tokenHeaderUsuario;
    /**
     * Starts as "supergas", and only getAppNome exposes it; no setter here changes it.
     */
    private String appNome = "supergas";

    public static ApplicationContext getInstance() {
        // The first call makes an empty context with every model null, so getters return null
        // until the matching setters run.
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    public static void setInstance(ApplicationContext applicationContext) {
        // Replaces the shared instance wholesale and keeps nothing from the old one; null makes
        // the next getInstance start over with an empty context.
        instance = applicationContext;
    }

    public AplicativoDados getAplicativoDados() {
        return aplicativoDados;
    }

    /**
     * Keeps the app data and makes the colours the screens read from it.
     */
    public void setAplicativoDados(AplicativoDados aplicativoDados) {
        this.aplicativoDados = aplicativoDados;
        // Null app data also clears the colours, so getCoresAplicativo returns null until app data
        // is set again; Util.getCoresIconesRodape then has no colours to read.
        this.coresAplicativo = aplicativoDados == null ? null : new CoresAplicativo(aplicativoDados);
    }

    public CoresAplicativo getCoresAplicativo() {
        return coresAplicativo;
    }

    public ClienteFiel getClienteFiel() {
        return clienteFiel;
    }

    public void setClienteFiel(ClienteFiel clienteFiel) {
        this.clienteFiel = clienteFiel;
    }

    public String getAppNome() {
        return appNome;
    }

    public EstabelecimentoClassCache getEstabelecimentoClassCache() {
        return estabelecimentoClassCache;
    }

    public void setEstabelecimentoClassCache(EstabelecimentoClassCache estabelecimentoClassCache) {
        this.estabelecimentoClassCache = estabelecimentoClassCache;
    }

    public Endereco getEnderecoPrincipal() {
        return enderecoPrincipal;
    }

    public void setEnderecoPrincipal(Endereco enderecoPrincipal) {
        this.enderecoPrincipal = enderecoPrincipal;
    }

    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public Pedido getPedido() {
        return pedido;
    }

    /**
     * The order that services.PedidoService follows; service.PedidoService reads it back through
     * getPedido.
     */
    public void setPedidoService(Pedido pedido) {
        this.pedido = pedido;
    }

    public List<Pedido> getPedidos() {
        return pedidos;
    }

    public void setPedidos(List<Pedido> pedidos) {
        this.pedidos = pedidos;
    }

    public SituacaoPedido getSituacaoPedido() {
        return situacaoPedido;
    }

    public void setSituacaoPedido(SituacaoPedido situacaoPedido) {
        this.situacaoPedido = situacaoPedido;
    }

    public void setTokenHeaderUsuario(String tokenHeaderUsuario) {
        this.tokenHeaderUsuario = tokenHeaderUsuario;
    }
}
