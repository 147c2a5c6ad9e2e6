/*
 * Builds an AlertDialog around a layout chosen by the "layout" int argument, with confirm and
 * cancel buttons. The confirm action and the button labels come from setters that must be called
 * before show, because onCreateDialog reads those fields. Only the phone-token layout gets text
 * filled in here; any other layout is inflated as it is.
 */
package br.com.pelvoria.supergas.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.pelvoria.supergas.R;

/**
 * Dialog whose content is the layout given in the "layout" argument (one of the constants below).
 * The confirm action reads the typed values through getDialog().findViewById.
 */
public class DialogCustom extends DialogFragment {

    /**
     * Referral coupon layout; onCreateDialog puts no argument text into it.
     */
    public static final int LAYOUT_CUPOM_INDICACAO = R.layout.dialog_cupom_indicacao;
    /** Arguments "texto" and "telefoneCliente" are shown together in R.id.lblTexto. */
    public static final int LAYOUT_TOKEN_VERIFICADOR_TELEFONE = R.layout.dialog_token_verificador_telefone;

    private String btConfirmar;
    private String btCancelar;
    private DialogInterface.OnClickListener acaoConfirmar;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the dialog was created without arguments, so callers must set
        // a Bundle holding "layout".
        Bundle argumentos = requireArguments();
        int layout = argumentos.getInt("layout");
        // Inflated with no parent because AlertDialog.setView attaches the view.
        View view = requireActivity().getLayoutInflater().inflate(layout, null);

        if (layout == LAYOUT_TOKEN_VERIFICADOR_TELEFONE) {
            TextView lblTexto = view.findViewById(R.id.lblTexto);
            // A missing argument becomes an empty string, so with only a phone the text starts
            // with a space.
            lblTexto.setText(String.format("%s %s", argumentos.getString("texto", ""),
                    argumentos.getString("telefoneCliente", "")));
        }

        // Cancel has no listener, so it only closes the dialog. A null btConfirmar or btCancelar
        // falls back to the dialogo_confirmar or dialogo_cancelar string.
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(btConfirmar != null ? btConfirmar : getString(R.string.dialogo_confirmar), acaoConfirmar)
                .setNegativeButton(btCancelar != null ? btCancelar : getString(R.string.dialogo_cancelar), null)
                .create();
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "DialogCustom");
    }

    public void setBtConfirmar(String btConfirmar) {
        this.btConfirmar = btConfirmar;
    }

    public void setBtCancelar(String btCancelar) {
        this.btCancelar = btCancelar;
    }

    public void setAcaoConfirmar(DialogInterface.OnClickListener acaoConfirmar) {
        this.acaoConfirmar = acaoConfirmar;
    }
}
