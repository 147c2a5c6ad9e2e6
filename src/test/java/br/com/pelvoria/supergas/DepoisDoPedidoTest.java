/*
 * Each test starts the local Servidor, signs in through Inicio to get a ManagerActivity for the
 * seeded client, and stops the server afterwards. Orders are created and moved to a status
 * directly on the server. Then the code under test is driven: JobService, PedidoService and the
 * order screens. Its effects are read from the server's store, the notifications, the toasts or
 * the fragment shown in frame_principal. Replies arrive on the main looper, so the helpers sleep
 * and idle it in bounded loops.
 */
package br.com.pelvoria.supergas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import br.com.pelvoria.supergas.model.AvaliacaoDelivery;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.services.JobService;
import br.com.pelvoria.supergas.services.PedidoService;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.view.PedidoAnteriorFragment;
import br.com.pelvoria.supergas.view.PedidosFragment;
import br.com.pelvoria.supergas.view.ProdutosEscolhidosFragment;
import br.com.pelvoria.supergas.view.SituacaoPedidoFragment;
import br.com.pelvoria.supergas.webclient.RequestWebClientTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * After an order is placed: the status worker's notification and its tap, and rating the order.
 */
@RunWith(RobolectricTestRunner.class)
public class DepoisDoPedidoTest {

    private Servidor servidor;
    private ManagerActivity tela;

    @Before
    public void iniciar() throws Exception {
        servidor = new Servidor(0).iniciar();
        // A saved account makes the start-up land on ManagerActivity, the cast target.
        tela = (ManagerActivity) Inicio.iniciar(servidor, "ana@exemplo.com.br:segredo123");
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /** The order of the seed client at the given status, as the server sends it. */
    private Pedido pedido(int status) {
        // Creates an order through the request helper, forces its status on the server, and
        // returns the server's stored copy.
        long id = RequestWebClientTest.novoPedido(servidor);
        servidor.atualizarStatusPedido(id, status);
        return servidor.getArmazem().obterPedido(id);
    }

    private void esperar(BooleanSupplier condicao) throws InterruptedException {
        // Up to 500 rounds of 10 ms (about 5 seconds), idling the main looper so queued callbacks
        // run; fails with "sem resposta" if the condition never holds.
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("sem resposta", condicao.getAsBoolean());
    }

    /** Half a second for the requests in flight to be answered on the main thread. */
    private static void esperarRespostas() throws InterruptedException {
        // Unlike esperar, this always runs the full 50 rounds, so late replies land before the
        // test ends.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Fragment atual() {
        return tela.getSupportFragmentManager().findFragmentById(R.id.frame_principal);
    }

    /** The status worker as WorkManager would build it, with the order's id as its input. */
    private JobService trabalho(long idPedido) {
        // The worker receives its order id under the ID_PEDIDO key.
        Data entrada = new Data.Builder().putLong("ID_PEDIDO", idPedido).build();
        // WorkerParameters is built by hand with run attempt 0 and null executors and factories,
        // so doWork can be called directly rather than through WorkManager.
        return new JobService(tela.getApplication(), new WorkerParameters(UUID.randomUUID(), entrada,
                Collections.emptyList(), null, 0, null, null, null, null, null));
    }

    @Test
    public void pedidoProntoNotificadoComoProntoAbreOsPedidos() {
        // doWork is called on the test thread, and its effects are checked right after it returns.
        long id = pedido(6).getId();
        trabalho(id).doWork();
        // Announced only: the server keeps the order ready.
        assertEquals(Integer.valueOf(6), servidor.getArmazem().obterPedido(id).getStatus());

        // Exactly one notification is expected, and its title and text must be the ready-status
        // strings.
        List<Notification> notificacoes = shadowOf(tela.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notificacoes.size());
        Notification pronto = notificacoes.get(0);
        assertEquals(tela.getString(R.string.situacao_pronto), shadowOf(pronto).getContentTitle());
        assertEquals(tela.getString(R.string.situacao_pronto_subtitulo), shadowOf(pronto).getContentText());

        // Building an activity from the notification's saved intent reproduces a tap; the orders
        // list must be the fragment shown.
        ManagerActivity aberta = Robolectric.buildActivity(ManagerActivity.class,
                shadowOf(pronto.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(aberta.getSupportFragmentManager().findFragmentById(R.id.frame_principal) instanceof PedidosFragment);
    }

    @Test
    public void pedidoAnteriorProntoAvaliadoFicaGravado() throws Exception {
        Pedido pedido = pedido(4);
        tela.getFragment(PedidoAnteriorFragment.newInstance(pedido.getEstabelecimento(), null, pedido), false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // btnContinuar is clicked before the rating bar and the send button are used.
        tela.findViewById(R.id.btnContinuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((RatingBar) tela.findViewById(R.id.ratingPedido)).setRating(4);
        tela.findViewById(R.id.btnEnviarAvaliacaoPedido).performClick();
        AvaliacaoDelivery avaliacao = null;
        // Polls the server's store, for up to about 5 seconds, until a rating for this order
        // appears.
        for (int i = 0; i < 500 && avaliacao == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            avaliacao = servidor.getArmazem().avaliacao(pedido.getId());
        }
        assertNotNull("avaliação não gravada", avaliacao);
        // The stored grade equals the 4 stars set on the RatingBar.
        assertEquals(Integer.valueOf(4), avaliacao.getNota());
    }

    @Test
    public void trabalhoEmProducaoNaoVoltaOStatusEParaQuandoParado() throws Exception {
        // The worker runs on an order at status 7, and the server must still hold 7 afterwards.
        long emProducao = pedido(7).getId();
        trabalho(emProducao).doWork();
        assertEquals(Integer.valueOf(7), servidor.getArmazem().obterPedido(emProducao).getStatus());

        // Stopped while the order still waits for confirmation: the polling ends.
        JobService parado = trabalho(pedido(0).getId());
        parado.stop();
        // A daemon thread cannot keep the JVM alive if the loop does not end; join waits at most
        // 10 seconds, and isAlive tells whether doWork returned.
        Thread execucao = new Thread(parado::doWork);
        execucao.setDaemon(true);
        execucao.start();
        execucao.join(10000);
        assertFalse(execucao.isAlive());
    }

    @Test
    public void situacaoMostradaComoOStatusDoServidor() throws Exception {
        // Only placed: not shown as confirmed.
        tela.getFragment(SituacaoPedidoFragment.newInstance(true, pedido(0)), false, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView confirmado = tela.findViewById(R.id.lblConfirmado);
        // For status 0, the confirmed label's left drawable must not be the check icon.
        assertNotEquals(R.drawable.check_ok, shadowOf(confirmado.getCompoundDrawables()[0]).getCreatedFromResId());

        // Polled from the orders list: -1 is a plain cancellation, 4 is ready.
        Pedido cancelado = pedido(-1);
        tela.getFragment(SituacaoPedidoFragment.newInstance(true, cancelado, null, cancelado), false, false);
        TextView[] situacao = new TextView[1];
        // The label is looked up again on each round because the status reply arrives
        // asynchronously.
        esperar(() -> (situacao[0] = tela.findViewById(R.id.lblCancelado)).getVisibility() == View.VISIBLE);
        assertEquals(tela.getString(R.string.cancelado), situacao[0].getText().toString());
        Pedido entregue = pedido(4);
        tela.getFragment(SituacaoPedidoFragment.newInstance(true, entregue, null, entregue), false, false);
        // Ready is shown by the check_ok drawable on lblPronto.
        esperar(() -> shadowOf(((TextView) tela.findViewById(R.id.lblPronto)).getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.check_ok);

        // Left before the cancelled status arrives: told in a toast.
        Pedido deixado = pedido(-2);
        tela.getFragment(SituacaoPedidoFragment.newInstance(true, deixado, null, deixado), false, false);
        // Pending transactions run both before and after switching to the home tab, so the status
        // screen has really been replaced when the -2 reply arrives.
        tela.getSupportFragmentManager().executePendingTransactions();
        tela.getAbaFragmentEspecifica("TELA_INICIAL");
        tela.getSupportFragmentManager().executePendingTransactions();
        // The toast text is compared as a literal, not through a string resource.
        esperar(() -> "Pedido Cancelado".equals(ShadowToast.getTextOfLatestToast()));
        // The extra wait lets the remaining replies arrive before the server stops.
        esperarRespostas();
    }

    @Test
    public void servicoDoPedidoConsultaDeNovoAposFalha() throws Exception {
        long id = RequestWebClientTest.novoPedido(servidor);
        // The server is down when PedidoService starts, so the service's first status query fails.
        servidor.parar();
        ServiceController<PedidoService> servico = Robolectric.buildService(PedidoService.class,
                new Intent().putExtra("pedido", id)).create().startCommand(0, 1);

        // The same order on a server that answers again; the next poll finds it ready.
        servidor = new Servidor(0).iniciar();
        // The app's global base URL is pointed at the restarted server.
        Constantes.URL_SISTEMA = servidor.getUrlBase();
        // The restarted server gives its first order the same id, so the id the service polls now
        // exists there.
        assertEquals(id, RequestWebClientTest.novoPedido(servidor));
        servidor.atualizarStatusPedido(id, 6);
        esperar(() -> {
            // Each round advances the main looper by 5 seconds of virtual time, so delayed work
            // scheduled on it becomes due without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The wait ends once the service has stopped itself.
            return shadowOf(servico.get()).isStoppedBySelf();
        });
        assertEquals(Integer.valueOf(6), servidor.getArmazem().obterPedido(id).getStatus());
        // Its broadcast opens the order's status screen, whose own status request is then answered.
        esperar(() -> atual() instanceof SituacaoPedidoFragment);
        esperarRespostas();
    }

    @Test
    public void pedidosRespondidosDepoisDeSairNaoMudamATela() throws Exception {
        // The orders list opens and its request is sent, then the test switches to the home tab
        // before that request is answered.
        tela.getFragment(PedidosFragment.newInstance(true), false, false);
        tela.getSupportFragmentManager().executePendingTransactions();
        tela.getAbaFragmentEspecifica("TELA_INICIAL");
        tela.getSupportFragmentManager().executePendingTransactions();
        Fragment inicio = atual();
        esperarRespostas();
        // The late answer must leave the home fragment in place.
        assertSame(inicio, atual());
    }

    @Test
    public void repetirPedidoDeEstabelecimentoForaDaListaLevaOEstabelecimento() throws Exception {
        Pedido pedido = pedido(4);
        // The order's establishment is taken out of the client's list, so repeating the order must
        // rely on the establishment the order carries.
        ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos().remove(pedido.getEstabelecimento());
        tela.getFragment(PedidosFragment.newInstance(Collections.singletonList(pedido)), false, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = tela.findViewById(R.id.listViewExpandable);
        // The first row's view is taken from the adapter directly, and its repeat button is
        // clicked.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnRepetir).performClick();
        esperar(() -> atual() instanceof ProdutosEscolhidosFragment);
        // The subtitle must name the order's establishment.
        assertEquals(pedido.getEstabelecimento().getNome(), ((TextView) tela.findViewById(R.id.lblSubtitulo)).getText().toString());
    }
}
