/*
 * Runs phone validation as three server steps, each started only from the previous step's success
 * callback. enviarCodigo asks for a code for the formatted phone. pedirCodigo opens the four-box
 * dialog and compares what was typed with the code carried in the reply. salvarTelefone stores the
 * phone for the signed-in client, updates the cached client and navigates back. Both requests show
 * the server's message under a generic title when they fail. The client, colours and menu all come
 * from the shared ApplicationContext, and onAttach must have set the activity callback before the
 * last step navigates.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

/**
 * Validates the signed-in client's phone (one typed here, for a client with none) before an order
 * is placed: the server sends a 4-digit code, typed in the same dialog TelaCadastroUsuario uses;
 * the phone is then saved on the client and the user is back at the payment methods.
 */
public class ValidarTelefoneFragment extends Fragment {

    /**
     * Host activity callback, assigned in onAttach; backClicked uses it to put the payment screen
     * in place.
     */
    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_validar_telefone, container, false);
        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        TextView lblMensagem = view.findViewById(R.id.lblMensagem);
        EditText txtTelefone = view.findViewById(R.id.txtTelefone);
        Button btnEnviarCodigo = view.findViewById(R.id.btnEnviarCodigo);

        // Starts from the phone already cached on the signed-in client, so an existing number only
        // needs confirming; the user may still edit it.
        txtTelefone.setText(ApplicationContext.getInstance().getClienteFiel().getCliente().getTelefone());

        // Colours come from the values cached for the app in ApplicationContext, so this screen
        // follows them instead of fixed layout colours.
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());
        lblTitulo.setTextColor(cores.getCorTextoDestaque());
        lblMensagem.setTextColor(cores.getCorSubtitulos());
        txtTelefone.setTextColor(cores.getCorTitulos());
        btnEnviarCodigo.setTextColor(cores.getCorFonteBotoes());
        btnEnviarCodigo.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));

        // The text is formatted once, at click time, so that one formatted value is used for the
        // code request, the dialog text and the saved phone.
        btnEnviarCodigo.setOnClickListener(v -> enviarCodigo(Util.formatarTelefone(txtTelefone.getText().toString())));
        return view;
    }

    private void enviarCodigo(String telefone) {
        // The request body is a new ClienteFiel holding only the phone and the app name, so the
        // cached signed-in client is not changed at this step.
        Cliente cliente = new Cliente();
        cliente.setTelefone(telefone);
        ClienteFiel clienteFiel = new ClienteFiel();
        clienteFiel.setCliente(cliente);
        clienteFiel.setAppNome("supergas");

        HttpRequest httpRequest = new Request().oauthGerarCodigoNumeroNovoUsuario(getActivity(), clienteFiel, true);
        httpRequest.onPostExecute(() -> {
            // The reply is read as a Cliente whose codigo field holds the code to match, and that
            // code is handed to pedirCodigo.
            Cliente retorno = (Cliente) httpRequest.getRetorno();
            Util.showToast(getActivity(), getString(R.string.codigo_enviado), Toast.LENGTH_LONG);
            pedirCodigo(telefone, retorno.getCodigo());
        });
        // On failure the reply is read as a DTO only for its message; the code dialog does not
        // open.
        httpRequest.onError(() -> DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado),
                ((DTO) httpRequest.getRetorno()).getMensagem()));
        httpRequest.execute();
    }

    private void pedirCodigo(String telefone, String codigo) {
        Bundle bundle = new Bundle();
        // The layout key selects the token-entry layout in DialogCustom, and the phone and texto
        // values fill in its text.
        bundle.putInt("layout", DialogCustom.LAYOUT_TOKEN_VERIFICADOR_TELEFONE);
        bundle.putString("telefoneCliente", telefone);
        bundle.putString("texto", getString(R.string.codigo_enviado_para));

        DialogCustom dialog = new DialogCustom();
        dialog.setArguments(bundle);
        dialog.setAcaoConfirmar((dialogInterface, i) -> {
            // Joins the four boxes in order; e.g. boxes 1, 2, 3, 4 give "1234", which must equal
            // the server's code exactly, so an empty box shortens the string and the match fails.
            StringBuilder digitado = new StringBuilder();
            for (int id : new int[]{R.id.number1, R.id.number2, R.id.number3, R.id.number4}) {
                digitado.append(((EditText) dialog.getDialog().findViewById(id)).getText().toString());
            }
            // A wrong code only shows a toast; the phone is saved only on an exact match.
            if (digitado.toString().equals(codigo)) {
                salvarTelefone(telefone);
            } else {
                Util.showToast(getActivity(), getString(R.string.codigo_invalido), Toast.LENGTH_LONG);
            }
        });
        // getActivity() supplies the fragment manager, so the fragment must still be attached when
        // the reply arrives.
        dialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Saves the phone with the request MeusDadosFragment uses; its handlers belong to that screen,
     * so they are replaced here.
     */
    private void salvarTelefone(String telefone) {
        // The request body holds only the cached client's id and the new phone; the cached client
        // itself changes only after the server answers.
        Cliente cliente = new Cliente();
        cliente.setId(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
        cliente.setTelefone(telefone);
        HttpRequest httpRequest = new Request().cadastrarUsuario(null, new MeusDadosFragment(), cliente, false);
        httpRequest.onPostExecute(() -> {
            // The cache takes the phone from the server's reply, not the typed value, so whatever
            // form the server returns is what the app keeps.
            ApplicationContext.getInstance().getClienteFiel().getCliente().setTelefone(((Cliente) httpRequest.getRetorno()).getTelefone());
            Util.showToast(getActivity(), getString(R.string.validar_telefone_validado), Toast.LENGTH_LONG);
            backClicked();
        });
        httpRequest.onError(() -> DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado),
                ((DTO) httpRequest.getRetorno()).getMensagem()));
        httpRequest.execute();
    }

    public void backClicked() {
        // The payment screen is rebuilt from the payment methods of the menu cached for the
        // establishment.
        onActivityInterface.getFragment(FormaPagamentoFragment.newInstance(
                ApplicationContext.getInstance().getEstabelecimentoClassCache().getCardapio().getFormasPagamento(), true), false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement OnActivityInterface, the cast throws, the error is logged
        // to Crashlytics, and the field stays null.
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
