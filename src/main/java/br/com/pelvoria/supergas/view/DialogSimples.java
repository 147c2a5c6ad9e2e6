/*
 * Builds an AlertDialog from fields that setters fill before show is called. onCreateDialog reads
 * them when the dialog is created. The three button listeners are handed straight to
 * AlertDialog.Builder, and a null listener leaves that button only closing the dialog.
 * mostrarMensagem is the shortcut for a titled notice with a single button.
 */
package br.com.pelvoria.supergas.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.pelvoria.supergas.R;

/**
 * Message dialog with a confirm button, an optional cancel button (shown unless turned off) and an
 * optional neutral button (hidden unless turned on). A button with no action just closes it.
 */
public class DialogSimples extends DialogFragment {

    private String title;
    private String message;
    private String btConfirmar;
    private String btCancelar;
    private String btNeutral;
    /**
     * The cancel button is shown by default; mostrarMensagem turns it off.
     */
    private boolean exibirCancelar = true;
    /**
     * The neutral button is hidden by default. It has no default label, so btNeutral should be set
     * when it is turned on.
     */
    private boolean exibirNeutral = false;
    private DialogInterface.OnClickListener acaoConfirmar;
    private DialogInterface.OnClickListener acaoCancelar;
    private DialogInterface.OnClickListener acaoNeutral;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The confirm button is always added, labelled dialogo_confirmar when no label was set.
        builder.setPositiveButton(btConfirmar != null ? btConfirmar : getString(R.string.dialogo_confirmar), acaoConfirmar);
        if (exibirCancelar) {
            // Uses the dialogo_cancelar string when no cancel label was given.
            builder.setNegativeButton(btCancelar != null ? btCancelar : getString(R.string.dialogo_cancelar), acaoCancelar);
        }
        if (exibirNeutral) {
            // The neutral label is passed as it is, with no fallback string.
            builder.setNeutralButton(btNeutral, acaoNeutral);
        }
        return builder.create();
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "DialogSimples");
    }

    /**
     * A message with only a "Fechar" button, which runs acao (may be null).
     */
    public static void mostrarMensagem(FragmentActivity activity, String titulo, String mensagem, DialogInterface.OnClickListener acao) {
        // The single button is the confirm one, relabelled with R.string.fechar, so acao runs when
        // it is pressed.
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(titulo);
        dialogSimples.setMessage(mensagem);
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(activity.getString(R.string.fechar));
        dialogSimples.setAcaoConfirmar(acao);
        // Shown on the activity's support fragment manager under the tag "DialogSimples".
        dialogSimples.show(activity.getSupportFragmentManager());
    }

    public static void mostrarMensagem(FragmentActivity activity, String titulo, String mensagem) {
        // The same notice with no action, so its button just closes it.
        mostrarMensagem(activity, titulo, mensagem, null);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBtConfirmar(String btConfirmar) {
        this.btConfirmar = btConfirmar;
    }

    public void setBtCancelar(String btCancelar) {
        this.btCancelar = btCancelar;
    }

    public void setBtNeutral(String btNeutral) {
        this.btNeutral = btNeutral;
    }

    public void setExibirCancelar(boolean exibirCancelar) {
        this.exibirCancelar = exibirCancelar;
    }

    public void setExibirNeutral(boolean exibirNeutral) {
        this.exibirNeutral = exibirNeutral;
    }

    public void setAcaoConfirmar(DialogInterface.OnClickListener acaoConfirmar) {
        this.acaoConfirmar = acaoConfirmar;
    }

    public void setAcaoCancelar(DialogInterface.OnClickListener acaoCancelar) {
        this.acaoCancelar = acaoCancelar;
    }

    public void setAcaoNeutral(DialogInterface.OnClickListener acaoNeutral) {
        this.acaoNeutral = acaoNeutral;
    }
}
