/*
 * Runs phone-number sign-in for the TelefoneSlider screen. requestCodigo sends a verification code
 * either by WhatsApp through the app's server or by SMS through Firebase Phone Auth. makeLogin
 * then checks the typed code, going through Firebase first when SMS was used, and the server's
 * code validation returns the accounts tied to the phone. escolherCliente picks one account,
 * directly or through a dialog, and makeLogin with that id runs the server login whose result goes
 * to the hosting TelaPrimeiroAcesso. The verification id and SMS flag set in onCodeSent are the
 * state shared between requesting and checking the code.
 */
package br.com.pelvoria.supergas.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.TelaPrimeiroAcesso;
import br.com.pelvoria.supergas.TelefoneSlider;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Localizacao;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.DialogSimples;
import br.com.pelvoria.supergas.view.TokenCliente;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class TelefoneSliderController {

    private TelefoneSlider view;
    /**
     * Becomes true only in onCodeSent; from then on makeLogin without an id goes through Firebase
     * instead of checking the code length.
     */
    private boolean isLoginFirebaseSms = false;
    /**
     * Paired with the typed code in makeLoginFirebase to build the SMS credential; it is set
     * together with isLoginFirebaseSms, so it exists whenever that path runs.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mToken;

    public TelefoneSliderController(TelefoneSlider view) {
        this.view = view;
    }

    /**
     * The parameter shadows the view field; when a change is about to insert characters (after >
     * 0), the given field takes focus.
     */
    public TextWatcher getTextWatcher(EditText view) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {if (after > 0) {view.requestFocus();}}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    /**
     * The first runnable runs only before insertions, while the second runs after every change,
     * deletions included.
     */
    public TextWatcher getTextWatcher(Runnable ExecutaDepoisDoConter, Runnable ExecutaAposDigitar) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (after > 0) ExecutaDepoisDoConter.run();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                ExecutaAposDigitar.run();
            }
        };
    }

    /**
     * For example, with no id and no SMS flag, a code of "1234" has length 4 and shows
     * codigo_invalido, while "123456" goes on to server validation; a non-null id skips both
     * checks and logs that account in.
     */
    public void makeLogin(Long idCliente) {
        String codigoDigitado = view.getCodigo();
        String telefoneFormatado = Util.formatarTelefone(view.getTelefoneText());

        if (idCliente == null && isLoginFirebaseSms) {
            makeLoginFirebase(null, telefoneFormatado, codigoDigitado);

        }else if (idCliente == null && (Util.isNullOrEmpty(codigoDigitado) || codigoDigitado.length() != 6)) {
            callToast(view.getString(R.string.codigo_invalido));

        } else {
            makeLoginCodigoValido(idCliente, telefoneFormatado, codigoDigitado);
        }
    }

    /**
     * The only call passes null, so the credential is always built from mVerificationId and the
     * typed code.
     */
    private void makeLoginFirebase(PhoneAuthCredential credential, String telefoneFormatado, String codigoDigitado) {
        PhoneAuthCredential authCredential = (credential != null) ?
                credential :  PhoneAuthProvider.getCredential(mVerificationId, codigoDigitado);

        FirebaseAuth.getInstance().signInWithCredential(authCredential)
                .addOnCompleteListener(view.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("RENATOO", "signInWithCredential:success");
                            // A Firebase success still sends the same phone and code through
                            // server validation with no id, which leads to account selection.
                            makeLoginCodigoValido(null, telefoneFormatado, codigoDigitado);
                            view.setTelefoneVerificado(true);

                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w("RENATOO", "signInWithCredential:failure", task.getException());
                            // A rejected code gets the invalid-code message; any other failure
                            // gets the generic one.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                callToast(view.getString(R.string.codigo_invalido));
                            } else {
                                callToast(view.getString(R.string.algo_errado));
                            }
                        }
                    }
                });
    }

    public void requestCodigo(String telefone, boolean whatsapp) {
        // Any request that is not for WhatsApp goes to Firebase SMS and returns without contacting
        // the app's server.
        if (!whatsapp) {
            requestSmsFirebase(telefone);
            return;
        }

        String number = Util.formatarTelefoneBrasil(telefone);

        ClienteFiel clienteFiel = new ClienteFiel();
        Localizacao localizacao = new Localizacao();
        localizacao.setLongitude(0.0);
        // The WhatsApp request carries a zero location, the phone in Brazilian format and a fixed
        // app name.
        localizacao.setLatitude(0.0);

        Cliente cliente = new Cliente();
        cliente.setTelefone(number);
        clienteFiel.setLocalizacao(localizacao);
        clienteFiel.setCliente(cliente);
        clienteFiel.setAppNome("supergas");
        final HttpRequest serverRequest   = new Request().sendCodigoVerificacaoWhatsApp(view.getActivity(), clienteFiel,false);
        serverRequest.onPostExecute(() -> {
            // The code-entry screen opens only after the server accepts the request, unlike the
            // SMS path, which opens it up front.
            view.abrirTelaDigitarCodigo();
            Util.showToast(view.getActivity(), view.getString(R.string.codigo_enviado), Toast.LENGTH_LONG);

        });
        serverRequest.onError(() -> {
            // On error the server's return is read as a DTO, and its message is shown in a
            // one-button dialog.
            DTO dto = (DTO) serverRequest.getRetorno();
            DialogSimples dialogSimples = new DialogSimples();
            dialogSimples.setTitle(view.getString(R.string.algo_errado));
            dialogSimples.setMessage(dto.getMensagem());
            dialogSimples.setBtConfirmar(view.getString(R.string.ok));
            dialogSimples.setExibirCancelar(false);
            dialogSimples.show(view.getActivity().getSupportFragmentManager());

        });
        serverRequest.execute();
    }

    private void requestSmsFirebase(String telefone) {
        // The code screen opens before verification starts, so the user sees it even if sending
        // fails.
        view.abrirTelaDigitarCodigo();
        String number = Util.formatarTelefoneBrasil(telefone);

        PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                Log.d("RENATOO", "onVerificationCompleted CODE received");
                Log.d("RENATOO", "onVerificationCompleted PROVIDER:"+credential.getProvider());
                Log.d("RENATOO", "onVerificationCompleted METHOD:"+credential.getSignInMethod());

                // Automatic verification only fills the received code into the view; signing in
                // still waits for makeLogin.
                view.updateCodigoRecebido(credential.getSmsCode());
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                Log.w("RENATOO", "onVerificationFailed", e);
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    callToast(view.getString(R.string.codigo_invalido));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    callToast(view.getString(R.string.codigo_invalido));
                    // An exceeded SMS quota shows the same invalid-code message to the user and is
                    // also logged to Crashlytics.
                    Crashlytics.log("Firebase SMS excedido");
                } else {
                    callToast(view.getString(R.string.algo_errado));
                }
            }

            @Override
            public void onCodeSent(@NonNull String verificationId,
                                   @NonNull PhoneAuthProvider.ForceResendingToken token) {
                Log.d("RENATOO", "onCodeSent:" + verificationId);
                callToast(view.getString(R.string.codigo_enviado));
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mToken = token;
                // Setting this after the id is stored switches makeLogin to the Firebase path.
                isLoginFirebaseSms = true;
            }
        };

        // Firebase waits up to 60 seconds for automatic retrieval, and the callbacks are bound to
        // the activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, view.getActivity(), mCallbacks);
    }

    public ArrayAdapter<String> getAdapterDDI() {
        // The spinner entries come straight from the ddi_paises string array, with the same item
        // layout used for the closed and dropdown views.
        String[] ddi_paises = view.getResources().getStringArray(R.array.ddi_paises);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getActivity(), android.R.layout.simple_spinner_dropdown_item, ddi_paises);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    /**
     * Without an id the code is checked and gives the phone's accounts, one of which goes on
     * through makeLogin; with an id that account signs in as TelaPrimeiroAcesso's e-mail sign-in does.
     */
    public void makeLoginCodigoValido(Long idCliente, String telefoneFormatado, String codigoDigitado) {
        // The host activity must be a TelaPrimeiroAcesso, since both outcomes are reported to it.
        TelaPrimeiroAcesso activity = (TelaPrimeiroAcesso) view.getActivity();
        final HttpRequest serverRequest;
        if (idCliente == null) {
            TokenCliente tokenCliente = new TokenCliente();
            tokenCliente.setTelefone(telefoneFormatado);
            tokenCliente.setCodigo(codigoDigitado);
            serverRequest = new Request().validarCodigoLogin(activity, tokenCliente, true);
            // The server's return is read as a Cliente array and handed to escolherCliente.
            serverRequest.onPostExecute(() -> escolherCliente((Cliente[]) serverRequest.getRetorno()));
        } else {
            Cliente cliente = new Cliente();
            cliente.setId(idCliente);
            cliente.setTelefone(telefoneFormatado);
            cliente.setCodigo(codigoDigitado);
            ClienteFiel clienteFiel = new ClienteFiel();
            clienteFiel.setCliente(cliente);
            serverRequest = new Request().oauthLogin(activity, clienteFiel, true);
            serverRequest.onPostExecute(() -> activity.responseLoginSuccess((ClienteFiel) serverRequest.getRetorno()));
        }
        // Both branches share this error handler, which passes the server's DTO to the activity.
        serverRequest.onError(() -> activity.responseLoginErro((DTO) serverRequest.getRetorno()));
        serverRequest.execute();
    }

    private void escolherCliente(Cliente[] clientes) {
        // With exactly one account, its id goes straight back into makeLogin, which then takes the
        // login branch because the id is not null.
        if (clientes.length == 1) {
            makeLogin(clientes[0].getId());
            return;
        }
        String[] nomes = new String[clientes.length];
        for (int i = 0; i < clientes.length; i++) {
            nomes[i] = clientes[i].getNome();
        }
        // With zero or several accounts, a dialog lists their names, and the chosen position's id
        // goes back into makeLogin; an empty array shows the title with no items.
        new AlertDialog.Builder(view.getActivity())
                .setTitle(R.string.telefone_slider_escolher_conta)
                .setItems(nomes, (dialog, posicao) -> makeLogin(clientes[posicao].getId()))
                .show();
    }


    private void callToast(String mensagem) {
        // Every message from this controller is shown as a short toast on the host activity.
        Toast.makeText(view.getActivity(), mensagem, Toast.LENGTH_SHORT).show();
    }
}
