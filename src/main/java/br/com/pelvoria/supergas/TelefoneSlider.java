package br.com.pelvoria.supergas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.controller.TelefoneSliderController;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

/**
 * Phone sign-in, the view of TelefoneSliderController: the code is asked from the server (sent by
 * WhatsApp) and typed here. The controller's SMS route needs Firebase phone sign-in, which is not
 * here, so it has no button.
 */
public class TelefoneSlider extends Fragment {

    private TelefoneSliderController controller;
    private Spinner spinnerDdi;
    private EditText txtTelefone, txtCodigo;
    private Button btnEnviarCodigo;
    private View layoutCodigo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telefone_slider, container, false);
        // A new controller is made each time the view is created, and it holds this fragment.
        controller = new TelefoneSliderController(this);

        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        TextView lblCodigo = view.findViewById(R.id.lblCodigo);
        spinnerDdi = view.findViewById(R.id.spinnerDdi);
        txtTelefone = view.findViewById(R.id.txtTelefone);
        txtCodigo = view.findViewById(R.id.txtCodigo);
        btnEnviarCodigo = view.findViewById(R.id.btnEnviarCodigo);
        Button btnEntrarCodigo = view.findViewById(R.id.btnEntrarCodigo);
        layoutCodigo = view.findViewById(R.id.layoutCodigo);

        // The adapter's items must read "DDI name", because getTelefoneText keeps only the text
        // before the first space.
        spinnerDdi.setAdapter(controller.getAdapterDDI());

        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        lblTitulo.setTextColor(cores.getCorTitulos());
        lblCodigo.setTextColor(cores.getCorTitulos());
        txtTelefone.setTextColor(cores.getCorTitulos());
        txtCodigo.setTextColor(cores.getCorTitulos());
        btnEnviarCodigo.setTextColor(cores.getCorFonteBotoes());
        btnEnviarCodigo.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnEntrarCodigo.setTextColor(cores.getCorFonteBotoes());
        btnEntrarCodigo.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));

        btnEnviarCodigo.setOnClickListener(v -> {
            // The empty check uses the trimmed text, but getTelefoneText sends the number
            // untrimmed.
            if (txtTelefone.getText().toString().trim().isEmpty()) {
                Util.showToast(getActivity(), getString(R.string.campo_telefone_preenchido), Toast.LENGTH_LONG);
                return;
            }
            // The code field opens once the code was sent.
            controller.requestCodigo(getTelefoneText(), true);
        });

        // No account id is known here; the server finds the client by the phone.
        btnEntrarCodigo.setOnClickListener(v -> controller.makeLogin(null));

        return view;
    }

    public String getCodigo() {
        // Trimmed so that spaces around a pasted code do not count.
        return txtCodigo.getText().toString().trim();
    }

    /**
     * The chosen DDI ("+55" of "+55 Brasil") followed by the typed number.
     */
    public String getTelefoneText() {
        // Example: "+55 Brasil" and "11 98888-7777" give "+55 11 98888-7777".
        String ddi = spinnerDdi.getSelectedItem().toString().split(" ")[0];
        return ddi + " " + txtTelefone.getText().toString();
    }

    /**
     * A verified phone can no longer be changed.
     */
    public void setTelefoneVerificado(boolean verificado) {
        // When verificado is false, the phone fields and the send button are enabled again.
        spinnerDdi.setEnabled(!verificado);
        txtTelefone.setEnabled(!verificado);
        btnEnviarCodigo.setEnabled(!verificado);
    }

    public void abrirTelaDigitarCodigo() {
        layoutCodigo.setVisibility(View.VISIBLE);
        txtCodigo.requestFocus();
    }

    public void updateCodigoRecebido(String codigo) {
        abrirTelaDigitarCodigo();
        // The code field is made visible and focused before it is filled.
        txtCodigo.setText(codigo);
    }
}
