package br.com.pelvoria.supergas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

/** Screens opened from the side menu: chat and sharing the referral code. */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {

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

    private void abrir(int item) {
        tela.onNavigationItemSelected(((NavigationView) tela.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mensagemEnviadaNotificadaNaSuaPosicao() {
        abrir(R.id.nav_chat);
        RecyclerView lista = tela.findViewById(R.id.recyclerChat);
        int[] inserida = {-1};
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
        assertEquals(2, lista.getAdapter().getItemCount());
    }

    @Test
    public void semCodigoDeIndicacaoCompartilhaOTextoComOsTracos() {
        ApplicationContext.getInstance().getClienteFiel().getCliente().setCodigoCupomDesconto(null);
        abrir(R.id.nav_share);
        tela.findViewById(R.id.btnCompartilhar).performClick();

        Intent envio = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ApplicationContext.getInstance().getAplicativoDados().getTextoConvidarAmigos()
                .replace("$CODIGO$", tela.getString(R.string.tracos)), envio.getStringExtra(Intent.EXTRA_TEXT));
    }
}
