/*
 * Drives the app's first-access screen under Robolectric against a local Servidor, with a fresh
 * server and screen for each test. Each test clicks views, then polls with esperar. esperar idles
 * the main looper between checks so that replies arriving from other threads get handled on the
 * main thread. Results are read from the screen, from the latest dialog's message, or from the
 * server's store, as with the verification code it sent. proximaTela picks up the activity a click
 * started and builds it, since Robolectric does not launch started activities by itself.
 */
package br.com.pelvoria.supergas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first-access screen from a new install: phone sign-in, forgotten password, and sign-up's
 * birth date check.
 */
@RunWith(RobolectricTestRunner.class)
public class PrimeiroAcessoTest {

    private Servidor servidor;
    private Activity tela;

    @Before
    public void iniciar() throws Exception {
        // A new server per test keeps codes and accounts from one test out of the next; parar
        // stops it after each one.
        servidor = new Servidor(0).iniciar();
        // With no account given, Inicio opens the screen that a fresh install shows.
        tela = Inicio.iniciar(servidor, null);
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /**
     * Gives up after 500 rounds of 10 ms sleep, about five seconds plus idle time, and fails the
     * test with "sem resposta".
     */
    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Idling first runs any main-thread work posted since the last round, such as the
            // handling of a server reply, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("sem resposta");
    }

    /**
     * Returns null when no dialog has been shown or it has no standard message view, so a wait
     * that compares a literal with it keeps polling.
     */
    private static String mensagemDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView mensagem = dialogo == null ? null : dialogo.findViewById(android.R.id.message);
        return mensagem == null ? null : mensagem.getText().toString();
    }

    private Activity proximaTela() throws InterruptedException {
        // A one-element array lets the lambda hand the intent out, since a lambda cannot assign a
        // local variable.
        Intent[] proxima = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is found only once.
        esperar(() -> (proxima[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // setup takes the new activity through create, start and resume so that its views exist.
        return Robolectric.buildActivity(Inicio.classe(proxima[0]), proxima[0]).setup().get();
    }

    @Test
    public void entrarComTelefoneECodigo() throws Exception {
        tela.findViewById(R.id.btnEntrarTelefone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View layoutCodigo = tela.findViewById(R.id.layoutCodigo);
        // The code field stays hidden until a code has been requested.
        assertEquals(View.GONE, layoutCodigo.getVisibility());

        ((EditText) tela.findViewById(R.id.txtTelefone)).setText("11987654321");
        tela.findViewById(R.id.btnEnviarCodigo).performClick();
        esperar(() -> layoutCodigo.getVisibility() == View.VISIBLE);
        // The code the server stored for this phone, read straight from its store.
        String codigo = servidor.getArmazem().codigoEnviado("11987654321");
        EditText txtCodigo = tela.findViewById(R.id.txtCodigo);

        // A wrong code kept at six digits: 123456 becomes 123457, and 999999 wraps to 000000, so
        // it always differs from the real one.
        txtCodigo.setText(String.format("%06d", (Integer.parseInt(codigo) + 1) % 1000000));
        tela.findViewById(R.id.btnEntrarCodigo).performClick();
        esperar(() -> "Código de verificação inválido.".equals(mensagemDialogo()));

        // A code asked again is typed before the reply arrives: the server checks it.
        tela.findViewById(R.id.btnEnviarCodigo).performClick();
        // Waits only for the server to store a new code, without idling the looper, so the app has
        // not yet handled the reply when the new code is typed.
        for (int i = 0; i < 500 && codigo.equals(servidor.getArmazem().codigoEnviado("11987654321")); i++) {
            Thread.sleep(10);
        }
        // The newly stored code, which replaces the wrong one in the field.
        txtCodigo.setText(servidor.getArmazem().codigoEnviado("11987654321"));
        tela.findViewById(R.id.btnEntrarCodigo).performClick();
        Activity manager = proximaTela();
        assertEquals(ManagerActivity.class, manager.getClass());
        // Sign-in put the signed-in client into the app-wide context; the account is expected to
        // have id 1.
        assertEquals(1L, (long) ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
        // Lets queued main-thread work on the new screen run before its toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = manager.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_toolbarsearch));

        // The code was used up by the sign-in.
        tela.findViewById(R.id.btnEntrarCodigo).performClick();
        esperar(() -> "Código de verificação inválido.".equals(mensagemDialogo()));
    }

    @Test
    public void esqueciASenhaComEmailConhecidoEDesconhecido() throws Exception {
        EditText txtEmail = tela.findViewById(R.id.txtEmail);
        txtEmail.setText("ana@exemplo.com.br");
        tela.findViewById(R.id.btnEsqueciSenha).performClick();
        // A known e-mail gets the screen's own "password sent" string.
        esperar(() -> tela.getString(R.string.primeiro_acesso_senha_enviada).equals(mensagemDialogo()));

        txtEmail.setText("ninguem@exemplo.com.br");
        tela.findViewById(R.id.btnEsqueciSenha).performClick();
        // The unknown e-mail gets a different text, so this wait cannot pass on the earlier
        // dialog.
        esperar(() -> "E-mail não cadastrado.".equals(mensagemDialogo()));
    }

    @Test
    public void cadastroRecusaDataIncompleta() throws Exception {
        tela.findViewById(R.id.btnCriarConta).performClick();
        // Creating an account opens another activity, built here by proximaTela.
        Activity cadastro = proximaTela();
        ((EditText) cadastro.findViewById(R.id.txtNomeCompleto)).setText("Carla Dias");
        ((EditText) cadastro.findViewById(R.id.txtEmail)).setText("carla@exemplo.com.br");
        ((EditText) cadastro.findViewById(R.id.txtTelefone)).setText("11955554444");
        ((Spinner) cadastro.findViewById(R.id.spinnerSexo)).setSelection(1);
        EditText data = cadastro.findViewById(R.id.dataAniversaio);
        // Only day and month, 15/03, are typed, one character at the cursor each, so the date
        // field's text watcher sees each keystroke as it would from a keyboard.
        for (char c : "1503".toCharArray()) {
            data.getText().insert(data.getSelectionEnd(), String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();

        cadastro.findViewById(R.id.cadastrarUsuario).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = cadastro.findViewById(R.id.snackbar_text);
        // The incomplete date is refused with a snackbar.
        assertEquals(cadastro.getString(R.string.campo_aniversario_selecionado), snack.getText().toString());
        // The second part of the form stays hidden.
        assertEquals(View.GONE, cadastro.findViewById(R.id.constraintLayoutParte2).getVisibility());
    }
}
