/*
 * Checks HttpRequest and HttpRequestIugu against a JDK HttpServer on 127.0.0.1. The server answers
 * every path with the status and body the test set, and records the request body and Authorization
 * header it received. The tests expect the success and error handlers to run on the main thread.
 * executar registers both handlers and starts the call, then aguardar idles the main looper until
 * one of them has recorded its name in chamadas. Each test then compares that record and reads
 * getRetorno to see which class the reply was decoded into.
 */
package br.com.pelvoria.supergas.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import br.com.pelvoria.supergas.model.CartaoOnline;
import br.com.pelvoria.supergas.model.CartaoOnlineRetorno;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.StatusPedido;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private HttpServer servidor;
    private String base;
    /**
     * Volatile because the test thread sets status and resposta while the server's handler thread
     * reads them; the two recorded values pass the other way.
     */
    private volatile int status = 200;
    private volatile String resposta = "{}";
    private volatile String corpoRecebido;
    private volatile String autorizacaoRecebida;
    /**
     * Handler names in call order, in a copy-on-write list because the test thread reads it while
     * handlers add to it. Tests clear it between requests because aguardar stops at the first
     * entry.
     */
    private final List<String> chamadas = new CopyOnWriteArrayList<>();

    @Before
    public void iniciarServidor() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when base is built.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so any URL under base reaches this handler.
        servidor.createContext("/", troca -> {
            corpoRecebido = ler(troca.getRequestBody());
            autorizacaoRecebida = troca.getRequestHeaders().getFirst("Authorization");
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not its character count, which
            // differs for accented replies.
            troca.sendResponseHeaders(status, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    @After
    public void pararServidor() {
        servidor.stop(0);
        // Clears the Iugu URL override so it cannot redirect requests in later tests.
        System.clearProperty("supergas.iugu.url");
    }

    @Test
    public void sucessoDecodificaAClassePedidaEEnviaOCorpoEmJson() {
        // campoNovo has no counterpart in Cliente, so decoding must not fail on unknown fields.
        resposta = "{\"id\":7,\"nome\":\"Ana\",\"campoNovo\":1}";
        Cliente enviado = new Cliente();
        enviado.setNome("Bia");
        HttpRequest request = HttpRequest.getInstance(null)
                .makeRequestPost(Cliente.class, base + "cliente/ObterCliente", enviado, "Falha", false);

        executar(request);

        assertEquals("[sucesso]", chamadas.toString());
        Cliente cliente = (Cliente) request.getRetorno();
        assertEquals(Long.valueOf(7), cliente.getId());
        assertEquals("Ana", cliente.getNome());
        // The body is passed as the failure message so that a mismatch shows what was sent.
        assertTrue(corpoRecebido, corpoRecebido.contains("\"nome\":\"Bia\""));
        assertTrue(request.isExecutou());
    }

    @Test
    public void erroDoServidorEhDaClassePedidaComAMensagemDoServidor() {
        status = 404;
        // On a 404 reply the body is still decoded into the requested class, carrying the server's
        // mensagem.
        resposta = "{\"mensagem\":\"Pedido não encontrado\"}";
        HttpRequest request = HttpRequest.getInstance(null)
                .makeRequestGet(StatusPedido.class, base + "cliente/ObterStatusPedido/9", "Falha ao obter status", false);

        executar(request);

        assertEquals("[erro]", chamadas.toString());
        StatusPedido erro = (StatusPedido) request.getRetorno();
        assertEquals("Pedido não encontrado", erro.getMensagem());
    }

    @Test
    public void conexaoRecusadaDaUmDtoComAMensagemDoPedido() throws Exception {
        int portaFechada;
        // The socket is closed at once, which leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            portaFechada = socket.getLocalPort();
        }
        HttpRequest request = HttpRequest.getInstance(null).makeRequestPost(Pedido[].class,
                "http://127.0.0.1:" + portaFechada + "/", new Cliente(), "Falha ao listar pedidos.", false);
        request.setForList(true);

        executar(request);

        assertEquals("[erro]", chamadas.toString());
        // With no reply at all, the result is a plain DTO rather than the requested Pedido[],
        // holding the failure message the request was made with.
        assertSame(DTO.class, request.getRetorno().getClass());
        assertEquals("Falha ao listar pedidos.", ((DTO) request.getRetorno()).getMensagem());
    }

    @Test
    public void soOUltimoHandlerDeSucessoRoda() {
        HttpRequest request = HttpRequest.getInstance(null)
                .makeRequestPost(Cliente.class, base, new Cliente(), "Falha", false);
        // Each onPostExecute replaces the previous handler, so only "ultimo" is recorded.
        request.onPostExecute(() -> registrar("primeiro"));
        request.onPostExecute(() -> registrar("ultimo"));
        request.execute();

        aguardar();

        assertEquals("[ultimo]", chamadas.toString());
    }

    @Test
    public void listaExigeArraySoComSetForList() {
        // A JSON array is read into Pedido[] when setForList is on.
        resposta = "[{\"id\":1},{\"id\":2}]";
        HttpRequest lista = HttpRequest.getInstance(null).makeRequestPost(Pedido[].class, base, new Cliente(), "Falha", false);
        lista.setForList(true);
        executar(lista);
        Pedido[] pedidos = (Pedido[]) lista.getRetorno();
        assertEquals(2, pedidos.length);
        assertEquals(Long.valueOf(2), pedidos[1].getId());

        // A single object: one-element array without setForList, an error with it.
        resposta = "{\"id\":3}";
        chamadas.clear();
        HttpRequest semLista = HttpRequest.getInstance(null).makeRequestPost(Pedido[].class, base, new Cliente(), "Falha", false);
        executar(semLista);
        // Without setForList, the single object is wrapped into a one-element array.
        assertEquals(Long.valueOf(3), ((Pedido[]) semLista.getRetorno())[0].getId());

        chamadas.clear();
        HttpRequest comLista = HttpRequest.getInstance(null).makeRequestPost(Pedido[].class, base, new Cliente(), "Falha", false);
        comLista.setForList(true);
        executar(comLista);
        // With setForList on, the single object is not accepted and the error handler runs.
        assertEquals("[erro]", chamadas.toString());
    }

    @Test
    public void iuguVaiAoEnderecoDaConfiguracaoEmSnakeCase() {
        // The system property replaces the Iugu URL given to makeRequestPost, which sends this
        // call to the local server.
        System.setProperty("supergas.iugu.url", base + "v1/payment_token");
        // Snake-case names such as extra_info and holder_name map onto the matching getters.
        resposta = "{\"id\":\"tok-1\",\"extra_info\":{\"holder_name\":\"ANA SILVA\",\"month\":12}}";
        CartaoOnline cartao = new CartaoOnline();
        cartao.setAccount_id("conta-1");
        HttpRequestIugu request = HttpRequestIugu.getInstance(null).makeRequestPost(CartaoOnlineRetorno.class,
                "https://api.iugu.com/v1/payment_token", cartao, "Falha ao cadastrar Cartão de Crédito.", "chave", false);
        request.onPostExecute(() -> registrar("sucesso"));
        request.onError(() -> registrar("erro"));
        request.execute();

        aguardar();

        assertEquals("[sucesso]", chamadas.toString());
        CartaoOnlineRetorno retorno = (CartaoOnlineRetorno) request.getRetorno();
        assertEquals("tok-1", retorno.getId());
        assertEquals("ANA SILVA", retorno.getExtra_info().getHolder_name());
        assertTrue(corpoRecebido, corpoRecebido.contains("\"account_id\":\"conta-1\""));
        // HTTP Basic credentials with the key as the user name and an empty password: "chave:" in
        // Base64, without line breaks.
        String credencial = Base64.encodeToString("chave:".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals("Basic " + credencial, autorizacaoRecebida);
    }

    /**
     * Registers handlers that record "sucesso" or "erro", starts the request and waits until one
     * of them ran.
     */
    private void executar(HttpRequest request) {
        request.onPostExecute(() -> registrar("sucesso"));
        request.onError(() -> registrar("erro"));
        request.execute();
        aguardar();
    }

    /** Handlers must run on the main thread. */
    private void registrar(String handler) {
        // A handler that runs off the main looper records a suffixed name, which fails the tests'
        // exact comparisons.
        chamadas.add(Looper.myLooper() == Looper.getMainLooper() ? handler : handler + " fora da thread principal");
    }

    /** Runs the main looper until a handler ran (the call itself is on another thread). */
    private void aguardar() {
        // Waits at most ten seconds for a handler.
        long limite = System.currentTimeMillis() + 10000;
        while (chamadas.isEmpty() && System.currentTimeMillis() < limite) {
            // Handlers are posted to the main looper, which Robolectric only runs when it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError so the helper needs no throws clause.
                throw new AssertionError(e);
            }
        }
        assertFalse("nenhum handler rodou", chamadas.isEmpty());
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the bytes as UTF-8.
     */
    private static String ler(InputStream entrada) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int lidos;
        while ((lidos = entrada.read(buffer)) != -1) {
            bytes.write(buffer, 0, lidos);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
