/*
 * Shows a form prefilled from an Endereco. salvar copies the edited fields into a fresh Endereco
 * and sends it with Request.cadastrarEditarEndereco. The results arrive in responseEnderecoSuccess
 * or responseEnderecoError. On success the saved address is merged into the client's address set
 * held in ApplicationContext, and the address list is reopened from that set. The EditText fields
 * are assigned in onCreateView and read in salvar, so saving needs the view to exist. isPedindo is
 * handed back to the list so it reopens in the same mode.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Form of one address of the client: a new one (no id, maybe filled from a CEP lookup) or an edit.
 */
public class EditarEnderecoFragment extends Fragment {

    /**
     * newInstance replaces this default; it only remains when the fragment is created another way.
     */
    private Endereco endereco = new Endereco();
    private EditText txtCep;
    private EditText txtLogradouro;
    private EditText txtNumero;
    private EditText txtComplemento;
    private EditText txtBairro;
    private EditText txtCidade;
    private EditText txtEstado;
    private EditText txtReferencia;
    private OnActivityInterface onActivityInterface;
    /**
     * When going back, this is passed to EnderecosFragment as both obterEnderecos and isPedindo.
     * So only the order mode reloads the list from the server.
     */
    private boolean isPedindo;

    /**
     * isPedindo: opened from the list in which an address is chosen for the order; the list comes
     * back in that mode.
     */
    public static EditarEnderecoFragment newInstance(Endereco endereco, boolean isPedindo) {
        EditarEnderecoFragment fragment = new EditarEnderecoFragment();
        fragment.endereco = endereco;
        fragment.isPedindo = isPedindo;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editar_endereco, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        // Each field shows the address's current value; a null value leaves the field empty.
        txtCep = campo(view, R.id.txtCep, endereco.getCep());
        txtLogradouro = campo(view, R.id.txtLogradouro, endereco.getLogradouro());
        txtNumero = campo(view, R.id.txtNumero, endereco.getNumero());
        txtComplemento = campo(view, R.id.txtComplemento, endereco.getComplemento());
        txtBairro = campo(view, R.id.txtBairro, endereco.getBairro());
        txtCidade = campo(view, R.id.txtCidade, endereco.getCidade());
        txtEstado = campo(view, R.id.txtEstado, endereco.getEstado());
        txtReferencia = campo(view, R.id.txtReferencia, endereco.getReferencia());

        Button btnSalvar = view.findViewById(R.id.btnSalvar);
        btnSalvar.setTextColor(cores.getCorFonteBotoes());
        btnSalvar.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnSalvar.setOnClickListener(v -> salvar());
        return view;
    }

    /**
     * Finds the field, writes the value into it and gives it the title color.
     */
    private EditText campo(View view, int id, String valor) {
        EditText editText = view.findViewById(id);
        editText.setText(valor);
        editText.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        return editText;
    }

    /**
     * Sends a new object, so the shown address only changes once the server accepts it. The
     * coordinates are kept while the CEP stays the same; otherwise the server takes the CEP's.
     */
    private void salvar() {
        Endereco dados = new Endereco();
        // The id is copied so an edit updates the same record; a null id, as in a new address,
        // marks it as new.
        dados.setId(endereco.getId());
        dados.setIdCliente(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
        // Non-digit characters are stripped, so "12345-678" is sent as "12345678".
        dados.setCep(txtCep.getText().toString().replaceAll("\\D", ""));
        // dados.getCep() is never null here, so a stored CEP that is null simply counts as changed
        // and the coordinates are left out.
        if (dados.getCep().equals(endereco.getCep())) {
            dados.setLatitude(endereco.getLatitude());
            dados.setLongitude(endereco.getLongitude());
        }
        dados.setLogradouro(txtLogradouro.getText().toString().trim());
        dados.setNumero(txtNumero.getText().toString().trim());
        dados.setComplemento(txtComplemento.getText().toString().trim());
        dados.setBairro(txtBairro.getText().toString().trim());
        dados.setCidade(txtCidade.getText().toString().trim());
        dados.setEstado(txtEstado.getText().toString().trim());
        dados.setReferencia(txtReferencia.getText().toString().trim());
        // An address saved from this form is always sent as active.
        dados.setAtivo(true);
        new Request().cadastrarEditarEndereco(this, dados).execute();
    }

    /**
     * The saved address is added to the client's addresses, replacing the one with its id on an
     * edit, and the list is shown again.
     */
    public void responseEnderecoSuccess(Endereco endereco, boolean isEdicao) {
        Cliente cliente = ApplicationContext.getInstance().getClienteFiel().getCliente();
        // A client with no set gets a new HashSet, which is stored back on the client below.
        Set<Endereco> enderecos = cliente.getEnderecos() != null ? cliente.getEnderecos() : new HashSet<>();
        if (isEdicao) {
            // On an edit the old entry with the same id is removed before adding, so the set ends
            // with one entry for that address, not two.
            EnderecosFragment.removerEndereco(enderecos, endereco.getId());
        }
        enderecos.add(endereco);
        // Needed when the set was just created; otherwise it stores the same set again.
        cliente.setEnderecos(enderecos);
        // cadastrarEditarEndereco shows no loading dialog: the user may have left this screen.
        if (isAdded()) {
            backClicked();
        }
    }

    public void responseEnderecoError(DTO dto) {
        // The reply may come after the fragment is gone, and getString or getActivity would then
        // fail.
        if (!isAdded()) {
            return;
        }
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), dto.getMensagem());
    }

    public void backClicked() {
        // The list is built from the client's set, which responseEnderecoSuccess has already
        // updated, so a saved address shows at once.
        Set<Endereco> enderecos = ApplicationContext.getInstance().getClienteFiel().getCliente().getEnderecos();
        EnderecosFragment enderecosFragment = EnderecosFragment.newInstance(
                enderecos == null ? null : new ArrayList<>(enderecos), isPedindo, isPedindo, false);
        onActivityInterface.getFragment(enderecosFragment, false, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A failed cast is printed and logged to Crashlytics, and onActivityInterface stays
            // unset.
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
