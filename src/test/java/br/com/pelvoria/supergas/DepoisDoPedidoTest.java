package br.com.pelvoria.supergas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import br.com.pelvoria.supergas.model.AvaliacaoDelivery;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.services.JobService;
import br.com.pelvoria.supergas.view.PedidoAnteriorFragment;
import br.com.pelvoria.supergas.view.PedidosFragment;
import br.com.pelvoria.supergas.webclient.RequestWebClientTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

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
        tela = (ManagerActivity) Inicio.iniciar(servidor, "ana@exemplo.com.br:segredo123");
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /** The order of the seed client at the given status, as the server sends it. */
    private Pedido pedido(int status) {
        long id = RequestWebClientTest.novoPedido(servidor);
        servidor.atualizarStatusPedido(id, status);
        return servidor.getArmazem().obterPedido(id);
    }

    @Test
    public void pedidoProntoNotificadoComoProntoAbreOsPedidos() {
        // The host runs the worker as WorkManager would, with the order's id as its input.
        Data entrada = new Data.Builder().putLong("ID_PEDIDO", pedido(6).getId()).build();
        new JobService(tela.getApplication(), new WorkerParameters(UUID.randomUUID(), entrada,
                Collections.emptyList(), null, 0, null, null, null, null, null)).doWork();

        List<Notification> notificacoes = shadowOf(tela.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notificacoes.size());
        Notification pronto = notificacoes.get(0);
        assertEquals(tela.getString(R.string.situacao_pronto), shadowOf(pronto).getContentTitle());
        assertEquals(tela.getString(R.string.situacao_pronto_subtitulo), shadowOf(pronto).getContentText());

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
        tela.findViewById(R.id.btnContinuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((RatingBar) tela.findViewById(R.id.ratingPedido)).setRating(4);
        tela.findViewById(R.id.btnEnviarAvaliacaoPedido).performClick();
        AvaliacaoDelivery avaliacao = null;
        for (int i = 0; i < 500 && avaliacao == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            avaliacao = servidor.getArmazem().avaliacao(pedido.getId());
        }
        assertNotNull("avaliação não gravada", avaliacao);
        assertEquals(Integer.valueOf(4), avaliacao.getNota());
    }
}
