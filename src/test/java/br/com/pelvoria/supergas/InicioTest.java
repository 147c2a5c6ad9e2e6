/*
 * Runs the app start against the local Servidor, once with a saved sign-in and once without. It
 * also drives two side-menu screens of the signed-in client: the chat and the invite share. Each
 * test gets its own server, which is stopped afterwards.
 */
package br.com.pelvoria.supergas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    private Servidor servidor;

    @Before
    public void subirServidor() throws Exception {
        servidor = new Servidor(0).iniciar();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    @Test
    public void instalacaoNovaChegaAoPrimeiroAcesso() throws Exception {
        Activity tela = Inicio.iniciar(servidor, null);
        assertEquals(TelaPrimeiroAcesso.class, tela.getClass());
    }

    @Test
    public void loginSalvoChegaAsAbas() throws Exception {
        Activity tela = Inicio.iniciar(servidor, "ana@exemplo.com.br:segredo123");
        assertEquals(ManagerActivity.class, tela.getClass());
        // descrever is passed as the assertion message, so a failure shows the screen and its tab
        // titles.
        assertTrue(Inicio.descrever(tela), Inicio.descrever(tela).contains(tela.getString(R.string.aba_inicial)));
    }

    /** A side menu item chosen by the signed-in seed client. */
    private static ManagerActivity abrir(Activity tela, int item) {
        ((ManagerActivity) tela).onNavigationItemSelected(((NavigationView) tela.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // Idling lets the chosen screen's fragment transaction run before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ManagerActivity) tela;
    }

    @Test
    public void mensagemEnviadaNotificadaNaSuaPosicao() throws Exception {
        ManagerActivity tela = abrir(Inicio.iniciar(servidor, "ana@exemplo.com.br:segredo123"), R.id.nav_chat);
        RecyclerView lista = tela.findViewById(R.id.recyclerChat);
        int[] inserida = {-1};
        // Keeps the start position of the most recent inserted range; -1 means nothing was
        // inserted.
        lista.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int inicio, int quantos) {
                inserida[0] = inicio;
            }
        });
        ((EditText) tela.findViewById(R.id.txtMensagem)).setText("Olá");
        tela.findViewById(R.id.imgBtnSend).performClick();

        // The greeting is at 0, so the message sent is the second item.
        assertEquals(1, inserida[0]);
        // Two items in total: the greeting and the message just sent.
        assertEquals(2, lista.getAdapter().getItemCount());
    }

    @Test
    public void semCodigoDeIndicacaoCompartilhaOTextoComOsTracos() throws Exception {
        Activity inicio = Inicio.iniciar(servidor, "ana@exemplo.com.br:segredo123");
        // Clearing the coupon code makes the share take the path with no code.
        ApplicationContext.getInstance().getClienteFiel().getCliente().setCodigoCupomDesconto(null);
        ManagerActivity tela = abrir(inicio, R.id.nav_share);
        tela.findViewById(R.id.btnCompartilhar).performClick();

        // The share goes through a chooser, so the actual send intent is the one stored as the
        // chooser's EXTRA_INTENT.
        Intent envio = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the invite template with $CODIGO$ replaced by the tracos string;
        // e.g. "Use $CODIGO$" becomes "Use " followed by that string.
        assertEquals(ApplicationContext.getInstance().getAplicativoDados().getTextoConvidarAmigos()
                .replace("$CODIGO$", tela.getString(R.string.tracos)), envio.getStringExtra(Intent.EXTRA_TEXT));
    }
}
