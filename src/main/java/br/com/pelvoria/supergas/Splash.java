/*
 * Starts the app by fetching the app data, then tries to sign in again with credentials saved on
 * the device. Each request answers through a success or error method here. Without app data, the
 * app closes after a dialog. Without a saved email or Facebook id, or when the sign-in fails or
 * returns no client id, the first-access screen opens. Otherwise the returned ClienteFiel is
 * stored in ApplicationContext and ManagerActivity opens.
 */
package br.com.pelvoria.supergas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Localizacao;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.DialogSimples;

/**
 * Launcher: loads the app data, then signs in again with the saved account, if there is one.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Request().setAplicativoDados(this, new AplicativoDados()).execute();
    }

    public void responseAplicativoDadosSuccess(AplicativoDados dados) {
        // The app data is stored before anything else so that the screens opened next can read it.
        ApplicationContext.getInstance().setAplicativoDados(dados);

        // Keys written by ManagerPresenter.responseRefreshSuccess and TelaCadastroUsuario.
        SharedPreferences prefs = getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, MODE_PRIVATE);
        String email = prefs.getString("emailUsuario", null);
        String facebookId = prefs.getString("facebookIDUsuario", null);

        // Either an email or a Facebook id is enough to attempt the saved sign-in.
        if (Util.isNullOrEmpty(email) && Util.isNullOrEmpty(facebookId)) {
            abrir(TelaPrimeiroAcesso.class);
            return;
        }

        Cliente cliente = new Cliente();
        cliente.setEmail(email);
        // The saved password hash is sent as is; a key that was never saved comes through as null.
        cliente.setHashSenha(prefs.getString("senhaUsuario", null));
        cliente.setFacebookId(facebookId);
        cliente.setTelefone(prefs.getString("telefoneUsuario", null));
        cliente.setAppNome("supergas");
        cliente.setPlataforma("supergas");

        Localizacao localizacao = new Localizacao();
        Location location = Util.getLocation(this);
        // Without a known location, the client is sent at latitude and longitude zero.
        localizacao.setLatitude(location != null ? location.getLatitude() : 0D);
        localizacao.setLongitude(location != null ? location.getLongitude() : 0D);

        ClienteFiel clienteFiel = new ClienteFiel();
        clienteFiel.setCliente(cliente);
        clienteFiel.setLocalizacao(localizacao);

        new Request().requestLoginSplash(this, clienteFiel).execute();
    }

    public void responseAplicativoDadosError(DTO response) {
        // Without the app data no screen can be built, so closing the dialog closes the app.
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(getString(R.string.algo_errado));
        dialogSimples.setMessage(response.getMensagem());
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(getString(R.string.fechar));
        dialogSimples.setAcaoConfirmar((dialog, which) -> finish());
        // Not cancelable, so the close button is the only way out of the dialog.
        dialogSimples.setCancelable(false);
        dialogSimples.show(getSupportFragmentManager());
    }

    public void responseLoginSplashSuccess(ClienteFiel clienteFiel) {
        // A client without id is an account the server does not know (e.g. a Facebook id).
        if (clienteFiel.getCliente() == null || clienteFiel.getCliente().getId() == null) {
            abrir(TelaPrimeiroAcesso.class);
            return;
        }
        ApplicationContext.getInstance().setClienteFiel(clienteFiel);
        abrir(ManagerActivity.class);
    }

    public void responseLoginSplashError(DTO response) {
        // Any failed sign-in falls back to the first-access screen without showing the error.
        abrir(TelaPrimeiroAcesso.class);
    }

    private void abrir(Class<?> tela) {
        // finish removes the splash from the back stack, so pressing Back on the next screen does
        // not return here.
        startActivity(new Intent(this, tela));
        finish();
    }
}
