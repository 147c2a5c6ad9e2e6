/*
 * Runs RequestWebClient against a local Servidor that each test starts and stops: setUp points the
 * static Constantes.URL_SISTEMA at the server's base URL, and tearDown restores it. Orders are put
 * straight into the server's Armazem with novoPedido. They are then read and updated through the
 * client's blocking calls, while the establishment's status changes go through Servidor directly.
 * The last test stops the server and checks that each asynchronous call reports through its
 * listener's failure.
 */
package br.com.pelvoria.supergas.webclient;

import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.utils.Constantes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The blocking calls JobService makes, through Retrofit against the server stand-in, with the
 * establishment's side moving the order's status.
 */
public class RequestWebClientTest
{
    private Servidor servidor;
    /**
     * URL_SISTEMA is a static shared by every test class, so its earlier value is kept here and
     * put back in tearDown; otherwise later tests would keep calling a stopped server.
     */
    private String urlAnterior;

    @Before
    public void setUp() throws Exception
    {
        servidor = new Servidor(0).iniciar();
        urlAnterior = Constantes.URL_SISTEMA;
        Constantes.URL_SISTEMA = servidor.getUrlBase();
    }

    @After
    public void tearDown()
    {
        Constantes.URL_SISTEMA = urlAnterior;
        servidor.parar();
    }

    /** A cash order of the seed client 1 at establishment 1: one P13 delivered to address 1. */
    public static long novoPedido(Servidor servidor)
    {
        Pedido pedido = new Pedido();
        Estabelecimento estabelecimento = new Estabelecimento();
        estabelecimento.setId(1L);
        pedido.setEstabelecimento(estabelecimento);
        Cliente cliente = new Cliente();
        cliente.setId(1L);
        pedido.setCliente(cliente);
        Endereco endereco = new Endereco();
        endereco.setId(1L);
        pedido.setEndereco(endereco);
        FormaPagamento dinheiro = new FormaPagamento();
        dinheiro.setId(1L);
        pedido.setFormaPagamento(dinheiro);
        ItemCardapio botijao = new ItemCardapio();
        botijao.setId(101L);
        ItemPedido item = new ItemPedido();
        item.setItemCardapio(botijao);
        item.setQuantidade(1);
        pedido.setItens(Collections.singletonList(item));
        // Goes to the Armazem directly, not over HTTP. Armazem.cadastrarPedido gives -5 only to
        // online-card payments, so this order starts at status 0.
        return servidor.getArmazem().cadastrarPedido(pedido).getId();
    }

    @Test
    public void statusDoEstabelecimentoChegaEConfirmacaoDoAppFicaGravada()
    {
        long id = novoPedido(servidor);
        // Each test builds its client after setUp has already switched the URL.
        RequestWebClient webClient = new RequestWebClient();

        // A new order waits for confirmation; JobService keeps polling on 0.
        assertEquals(Integer.valueOf(0), webClient.getStatusPedidoSync(id).getStatus());

        // Moves the status from the establishment's side, outside RequestWebClient, as the app
        // would see it while polling.
        servidor.atualizarStatusPedido(id, 1);
        assertEquals(Integer.valueOf(1), webClient.getStatusPedidoSync(id).getStatus());

        // JobService.pedidoAceito: fetch the order, mark it 2 and send it back.
        Pedido pedido = webClient.obterPedidoSync(id);
        assertEquals(Long.valueOf(id), pedido.getId());
        assertEquals(1, pedido.getItens().size());
        // The store sets dataRealizacao when the order is made, so a value here shows the date
        // came through the JSON reply.
        assertNotNull(pedido.getDataRealizacao());
        pedido.setStatus(2);
        // The reply is the stored order after the change, so it already carries 2.
        assertEquals(Integer.valueOf(2), webClient.atualizarStatusPedido(pedido).getStatus());
        assertEquals(Integer.valueOf(2), webClient.getStatusPedidoSync(id).getStatus());
    }

    @Test
    public void respostaDeErroDaCorpoNuloENaoMudaOPedido()
    {
        long id = novoPedido(servidor);
        RequestWebClient webClient = new RequestWebClient();

        // Store ids come from one counter starting at 1000, and a test makes only a few of them,
        // so id + 1000 is an unknown order; the server answers 404, and the client gives null.
        assertNull(webClient.getStatusPedidoSync(id + 1000));
        assertNull(webClient.obterPedidoSync(id + 1000));

        Pedido invalido = webClient.obterPedidoSync(id);
        // 9 is outside the -5 to 7 range that Armazem.mudarStatus accepts, so the update is
        // refused with 400 and the order keeps 0.
        invalido.setStatus(9);
        assertNull(webClient.atualizarStatusPedido(invalido));
        assertEquals(Integer.valueOf(0), webClient.getStatusPedidoSync(id).getStatus());
    }

    @Test
    public void falhaDeRedeChegaAoFailureDeCadaChamada() throws Exception
    {
        // Fetched while the server still runs, since the calls below need a real order and its
        // client.
        Pedido pedido = new RequestWebClient().obterPedidoSync(novoPedido(servidor));
        servidor.parar();
        // One count for each of the six asynchronous calls below.
        CountDownLatch falhas = new CountDownLatch(6);
        // One proxy implements all five listener types; only failure counts down, so a call that
        // reached success would leave the latch short.
        Object ouvinte = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AplicativoDadosResponse.class,
                StatusPedidoResponse.class, PedidoResponse.class, PedidosListResponse.class, TokenRetornoResponse.class},
                (proxy, metodo, args) -> {
                    if (metodo.getName().equals("failure")) {
                        falhas.countDown();
                    }
                    return null;
                });
        RequestWebClient webClient = new RequestWebClient();
        webClient.getAplicativoDados(new AplicativoDados(), (AplicativoDadosResponse) ouvinte);
        webClient.getStatusPedido(pedido.getId(), (StatusPedidoResponse) ouvinte);
        webClient.atualizarStatusPedido(pedido, (PedidoResponse) ouvinte);
        webClient.obterPedido(pedido.getId(), (PedidoResponse) ouvinte);
        webClient.obterPedidos(pedido.getCliente(), (PedidosListResponse) ouvinte);
        webClient.sendSmsCode(new ClienteFiel(), (TokenRetornoResponse) ouvinte);
        // Waits at most 10 seconds; if fewer than six failures arrive, await returns false and the
        // test fails instead of hanging.
        assertTrue(falhas.await(10, TimeUnit.SECONDS));
    }
}
