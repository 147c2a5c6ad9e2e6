/*
 * Runs the app's Request methods against a local Servidor, with Constantes.URL_SISTEMA and the
 * Iugu URL property pointed at it before each test. executar starts a request and idles the main
 * looper until its success or error handler flags completion. It then returns getRetorno for the
 * test to inspect. login builds the ClienteFiel that a sign-in request sends.
 */
package br.com.pelvoria.supergas.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.pelvoria.supergas.model.CartaoOnline;
import br.com.pelvoria.supergas.model.CartaoOnlineRetorno;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Data;
import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.view.CartaoCreditoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own Request calls against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private Servidor servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = new Servidor(0).iniciar();
        // URL_SISTEMA is a static field, so every Request built afterwards in this test goes to
        // this server.
        Constantes.URL_SISTEMA = servidor.getUrlBase();
        // The card-token call reads this property in place of the Iugu address.
        System.setProperty("supergas.iugu.url", servidor.getUrlTokenCartao());
    }

    @After
    public void parar() {
        servidor.parar();
        System.clearProperty("supergas.iugu.url");
    }

    /** Runs the request and returns its result once one of its handlers ran. */
    static Object executar(HttpRequest request) throws InterruptedException {
        // A one-element array so that the handler lambdas can set the flag.
        boolean[] terminou = new boolean[1];
        request.onPostExecute(() -> terminou[0] = true);
        request.onError(() -> terminou[0] = true);
        request.execute();
        // Up to 500 rounds of 10 ms; each idle runs the handlers posted to the main looper when
        // the request finished.
        for (int i = 0; i < 500 && !terminou[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if neither handler ran within that time.
        assertTrue("sem resposta", terminou[0]);
        return request.getRetorno();
    }

    private static ClienteFiel login(String email, String senha) {
        Cliente cliente = new Cliente();
        cliente.setEmail(email);
        // The password goes into the hashSenha field exactly as given.
        cliente.setHashSenha(senha);
        ClienteFiel clienteFiel = new ClienteFiel();
        clienteFiel.setCliente(cliente);
        return clienteFiel;
    }

    @Test
    public void loginComSenhaCertaEErrada() throws Exception {
        Object certo = executar(new Request().requestLogin(null, login("ana@exemplo.com.br", "segredo123"), false));
        assertEquals("Ana", ((ClienteFiel) certo).getCliente().getNome().split(" ")[0]);
        assertNotNull(((ClienteFiel) certo).getEstabelecimentos());

        Object errado = executar(new Request().requestLogin(null, login("ana@exemplo.com.br", "outra"), false));
        // A wrong password still yields a ClienteFiel, with no client and with a message set.
        assertEquals(ClienteFiel.class, errado.getClass());
        assertNull(((ClienteFiel) errado).getCliente());
        assertNotNull(((DTO) errado).getMensagem());
    }

    @Test
    public void tokenDeCartaoSoComAprovacaoDoTeste() throws Exception {
        Data dados = new Data();
        dados.setNumber("4111111111111111");
        dados.setFirst_name("Ana");
        dados.setLast_name("Souza");
        dados.setMonth("12");
        dados.setYear("2030");
        dados.setVerification_value("123");
        CartaoOnline cartao = new CartaoOnline();
        cartao.setData(dados);

        CartaoOnlineRetorno recusado = (CartaoOnlineRetorno) executar(
                new Request().obterTokenCartaoCredito(new CartaoCreditoFragment(), cartao, "conta"));
        // With approval off, the server returns a reply with no token id.
        assertNull(recusado.getId());

        // After this call, the same card gets a token id.
        servidor.setAprovarCartoes(true);
        CartaoOnlineRetorno aprovado = (CartaoOnlineRetorno) executar(
                new Request().obterTokenCartaoCredito(new CartaoCreditoFragment(), cartao, "conta"));
        assertNotNull(aprovado.getId());
        // The month sent as the string "12" comes back as the integer 12 in extra_info.
        assertEquals(Integer.valueOf(12), aprovado.getExtra_info().getMonth());
    }
}
