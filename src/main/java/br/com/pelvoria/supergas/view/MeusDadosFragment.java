/*
 * Fills a form from the client in ApplicationContext, masks the phone and birthday fields, and
 * colours labels, fields and button from the app colours. salvar checks name, e-mail and a
 * complete birthday, then sends a new Cliente carrying the current id through
 * Request.cadastrarUsuario. cadastrarUsuarioSuccess keeps the in-memory password hash, replaces
 * the client in ApplicationContext and updates the stored e-mail and name in SharedPreferences.
 * cadastrarUsuarioError shows the server's message in a dialog.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.content.SharedPreferences;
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
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.utils.MascarasPreenchimento;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.utils.formatter.DataFormatter;

import com.crashlytics.android.Crashlytics;

/**
 * The signed-in client's data, editable and saved on the server.
 */
public class MeusDadosFragment extends Fragment {

    private OnActivityInterface onActivityInterface;
    private EditText txtNome, txtEmail, txtTelefone, txtAniversario;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meus_dados, container, false);
        txtNome = view.findViewById(R.id.txtNome);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtTelefone = view.findViewById(R.id.txtTelefone);
        txtAniversario = view.findViewById(R.id.txtAniversario);
        Button btnSalvar = view.findViewById(R.id.btnSalvar);

        // The pattern has eleven # places, one per digit.
        txtTelefone.addTextChangedListener(MascarasPreenchimento.insertTelefone("(##) #####-####", txtTelefone));
        txtAniversario.addTextChangedListener(new DataFormatter(txtAniversario));

        Cliente cliente = ApplicationContext.getInstance().getClienteFiel().getCliente();
        txtNome.setText(cliente.getNome());
        txtEmail.setText(cliente.getEmail());
        // The watchers are attached first, so the stored phone and date also pass through them
        // when set.
        txtTelefone.setText(cliente.getTelefone());
        txtAniversario.setText(cliente.getDataNascimentoTexto());

        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());
        int[] rotulos = {R.id.lblTitulo, R.id.lblNome, R.id.lblEmail, R.id.lblTelefone, R.id.lblAniversario};
        for (int id : rotulos) {
            ((TextView) view.findViewById(id)).setTextColor(cores.getCorTitulos());
        }
        for (EditText campo : new EditText[]{txtNome, txtEmail, txtTelefone, txtAniversario}) {
            campo.setTextColor(cores.getCorTitulos());
        }
        btnSalvar.setTextColor(cores.getCorFonteBotoes());
        btnSalvar.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));

        btnSalvar.setOnClickListener(v -> salvar());
        return view;
    }

    private void salvar() {
        // Name and e-mail are trimmed; the birthday is sent exactly as typed.
        String nome = txtNome.getText().toString().trim();
        String email = txtEmail.getText().toString().trim();
        String aniversario = txtAniversario.getText().toString();

        String msg = null;
        // Checks run in order and only the first failure is shown: with both name and e-mail
        // empty, only the name message appears.
        if (nome.isEmpty()) {
            msg = getString(R.string.campo_nome_preenchido);
        } else if (email.isEmpty()) {
            msg = getString(R.string.campo_email_preenchido);
        } else if (!aniversario.isEmpty() && aniversario.toLowerCase().matches(".*[dmy].*")) {
            // DataFormatter leaves d, m or y where digits are missing.
            msg = getString(R.string.campo_aniversario_selecionado);
        }
        if (msg != null) {
            Util.showToast(getActivity(), msg, Toast.LENGTH_LONG);
            return;
        }

        // With an id the server updates that client.
        Cliente cliente = new Cliente();
        // Only the id is copied from the current client; every other field comes from the form.
        cliente.setId(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
        cliente.setNome(nome);
        cliente.setEmail(email);
        // The masked phone text goes through Util.formatarTelefone before it is sent.
        cliente.setTelefone(Util.formatarTelefone(txtTelefone.getText().toString()));
        cliente.setDataNascimentoTexto(aniversario);

        // The result arrives in cadastrarUsuarioSuccess or cadastrarUsuarioError.
        new Request().cadastrarUsuario(null, this, cliente, true).execute();
    }

    public void cadastrarUsuarioSuccess(Cliente cliente) {
        // The reply has no password; the one in memory is kept.
        Cliente atual = ApplicationContext.getInstance().getClienteFiel().getCliente();
        cliente.setHashSenha(atual.getHashSenha());
        ApplicationContext.getInstance().getClienteFiel().setCliente(cliente);

        // The saved sign-in (Splash) uses this e-mail.
        SharedPreferences.Editor editor = requireActivity()
                .getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        // The name is stored under "nomeUsuario" next to the e-mail.
        editor.putString("emailUsuario", cliente.getEmail());
        editor.putString("nomeUsuario", cliente.getNome());
        editor.apply();

        Util.showToast(getActivity(), getString(R.string.meus_dados_salvos), Toast.LENGTH_SHORT);
    }

    public void cadastrarUsuarioError(DTO response) {
        DialogSimples.mostrarMensagem(requireActivity(), getString(R.string.ops), response.getMensagem());
    }

    public void backClicked() {
        // Back always goes to the home tab.
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A failed cast is only logged, and backClicked then throws on the null interface.
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
