/*
 * Runs the first-access screen, where the user signs in by e-mail and password, asks for a
 * password reset, opens sign-up, or switches to phone sign-in. The e-mail route checks the fields,
 * builds a ClienteFiel and hands it to Request together with this activity. The public response
 * methods take a reply: on success they store the session in ApplicationContext and
 * SharedPreferences, then open ManagerActivity; on error they show the reply's message.
 * layoutEmail and frameTelefone share one place on screen: the phone button shows the
 * TelefoneSlider fragment, and onBackPressed brings the e-mail form back.
 */
package br.com.pelvoria.supergas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Localizacao;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.DialogSimples;

/**
 * First access: sign in with e-mail and password or with the phone (TelefoneSlider), or create an
 * account.
 */
public class TelaPrimeiroAcesso extends AppCompatActivity {

    /**
     * Read only when a button is clicked, so they always hold the text currently typed.
     */
    private EditText txtEmail, txtSenha;
    /**
     * Exactly one of these two is meant to be visible; the phone button and onBackPressed each
     * hide one and show the other.
     */
    private View layoutEmail, frameTelefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_tela_primeiro_acesso);

        layoutEmail = findViewById(R.id.layoutEmail);
        frameTelefone = findViewById(R.id.frameTelefone);
        txtEmail = findViewById(R.id.txtEmail);
        txtSenha = findViewById(R.id.txtSenha);
        TextView lblTitulo = findViewById(R.id.lblTitulo);
        Button btnEntrar = findViewById(R.id.btnEntrar);
        Button btnEsqueciSenha = findViewById(R.id.btnEsqueciSenha);
        Button btnCriarConta = findViewById(R.id.btnCriarConta);
        Button btnEntrarTelefone = findViewById(R.id.btnEntrarTelefone);

        // The theme comes from the shared ApplicationContext, so this screen follows the colours
        // set for the whole app.
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        findViewById(R.id.scrollPrimeiroAcesso).setBackgroundColor(cores.getCorBackgroundGeral());
        lblTitulo.setTextColor(cores.getCorTitulos());
        txtEmail.setTextColor(cores.getCorTitulos());
        txtSenha.setTextColor(cores.getCorTitulos());
        btnEntrar.setTextColor(cores.getCorFonteBotoes());
        btnEntrar.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnEsqueciSenha.setTextColor(cores.getCorPadrao());
        btnCriarConta.setTextColor(cores.getCorPadrao());
        btnEntrarTelefone.setTextColor(cores.getCorPadrao());

        // Phone sign-in appears only when the server configuration allows it; GONE also frees the
        // button's space.
        if (!ApplicationContext.getInstance().getAplicativoDados().isPermiteLoginTelefone()) {
            btnEntrarTelefone.setVisibility(View.GONE);
        }

        btnEntrar.setOnClickListener(v -> entrar());
        btnEsqueciSenha.setOnClickListener(v -> redefinirSenha());

        // Sign-up gets the trimmed e-mail, which may be empty; finish() removes this screen, so
        // Back from sign-up does not return here.
        btnCriarConta.setOnClickListener(v -> {
            Intent intent = new Intent(this, TelaCadastroUsuario.class);
            intent.putExtra("TELA_CADASTRO_EMAIL", txtEmail.getText().toString().trim());
            startActivity(intent);
            finish();
        });

        // replace rather than add, so pressing again does not stack a second TelefoneSlider in the
        // frame.
        btnEntrarTelefone.setOnClickListener(v -> {
            layoutEmail.setVisibility(View.GONE);
            frameTelefone.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameTelefone, new TelefoneSlider())
                    .commit();
        });
    }

    /**
     * Checks e-mail first, then password, and stops at the first empty one, so only one message
     * shows at a time.
     */
    private void entrar() {
        String email = txtEmail.getText().toString().trim();
        // The password is not trimmed, so spaces count as part of it, and a password of only
        // spaces passes the check below.
        String senha = txtSenha.getText().toString();
        if (email.isEmpty()) {
            Util.showToast(this, getString(R.string.campo_email_preenchido), Toast.LENGTH_LONG);
            return;
        }
        if (senha.isEmpty()) {
            Util.showToast(this, getString(R.string.campo_senha_preenchido), Toast.LENGTH_LONG);
            return;
        }

        // The password goes in hashSenha, as TelaCadastroUsuario sends it.
        Cliente cliente = new Cliente();
        cliente.setEmail(email);
        cliente.setHashSenha(senha);
        cliente.setAppNome("supergas");
        cliente.setPlataforma("supergas");

        // No position is read here; both coordinates are sent as zero.
        Localizacao localizacao = new Localizacao();
        localizacao.setLatitude(0D);
        localizacao.setLongitude(0D);

        ClienteFiel clienteFiel = new ClienteFiel();
        clienteFiel.setCliente(cliente);
        clienteFiel.setLocalizacao(localizacao);

        // The request also gets this activity, which holds the public responseLogin methods.
        new Request().requestLogin(this, clienteFiel, true).execute();
    }

    /**
     * A reset needs only the e-mail; the password field is ignored.
     */
    private void redefinirSenha() {
        Cliente cliente = new Cliente();
        cliente.setEmail(txtEmail.getText().toString().trim());
        if (cliente.getEmail().isEmpty()) {
            Util.showToast(this, getString(R.string.campo_email_preenchido), Toast.LENGTH_LONG);
            return;
        }
        // Both handlers are registered before execute(), so they are in place when the reply
        // arrives; on error the reply is cast to DTO and goes through the same dialog as a failed
        // login.
        HttpRequest request = new Request().redefinirSenha(this, cliente, true);
        request.onPostExecute(() -> DialogSimples.mostrarMensagem(this, getString(R.string.primeiro_acesso_esqueci_senha),
                getString(R.string.primeiro_acesso_senha_enviada)));
        request.onError(() -> responseLoginErro((DTO) request.getRetorno()));
        request.execute();
    }

    /**
     * Stores the session as TelaCadastroUsuario.responseLoginSuccess does, then opens the app.
     */
    public void responseLoginSuccess(ClienteFiel clienteFiel) {
        // The ClienteFiel is stored even without a client id; only the preferences below need the
        // id, and ManagerActivity opens in both cases.
        ApplicationContext.getInstance().setClienteFiel(clienteFiel);

        Cliente cliente = clienteFiel.getCliente();
        if (cliente != null && cliente.getId() != null) {
            // The request-header token is derived from the client's code, not from its id.
            String tokenCabecalhoUsuario = Util.criptografarToken(cliente.getCodigo());

            SharedPreferences sharedPreferences = getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("emailUsuario", cliente.getEmail());
            editor.putString("senhaUsuario", cliente.getHashSenha());
            editor.putString("nomeUsuario", cliente.getNome());
            editor.putString("facebookIDUsuario", cliente.getFacebookId());
            // An empty phone is written on purpose, so a phone saved by an earlier sign-in does
            // not stay.
            editor.putString("telefoneUsuario", "");
            editor.putString("tokenCabecalhoUsuario", tokenCabecalhoUsuario);
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so the next screen already reads them.
            editor.apply();
        }
        // finish() keeps Back in ManagerActivity from returning to the sign-in screen.
        startActivity(new Intent(this, ManagerActivity.class));
        finish();
    }

    public void responseLoginErro(DTO response) {
        DialogSimples.mostrarMensagem(this, getString(R.string.ops), response.getMensagem());
    }

    /**
     * A reply client without id means the Facebook account is not registered yet: sign-up opens
     * with what was sent.
     */
    public void responseLoginFacebookSuccess(ClienteFiel resposta, Cliente enviado) {
        if (resposta.getCliente() == null || resposta.getCliente().getId() == null) {
            Intent intent = new Intent(this, TelaCadastroUsuario.class);
            intent.putExtra("TELA_CADASTRO_NOME", enviado.getNome());
            intent.putExtra("TELA_CADASTRO_EMAIL", enviado.getEmail());
            intent.putExtra("TELA_CADASTRO_FACEBOOK", enviado.getFacebookId());
            startActivity(intent);
            finish();
        } else {
            // A known account follows the same session path as the e-mail sign-in.
            responseLoginSuccess(resposta);
        }
    }

    /**
     * Shows the same dialog as responseLoginErro, with the reply's message under the generic
     * title.
     */
    public void responseLoginFacebookError(DTO response) {
        DialogSimples.mostrarMensagem(this, getString(R.string.ops), response.getMensagem());
    }

    @Override
    public void onBackPressed() {
        // Back from the phone sign-in returns to the e-mail sign-in.
        Fragment telefone = getSupportFragmentManager().findFragmentById(R.id.frameTelefone);
        // A fragment in the frame means the phone view is open; otherwise Back does its default
        // and closes this screen.
        if (telefone != null) {
            getSupportFragmentManager().beginTransaction().remove(telefone).commit();
            frameTelefone.setVisibility(View.GONE);
            layoutEmail.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
