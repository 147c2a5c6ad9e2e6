/*
 * Shows the customer's referral code and lets them copy it or share it through the system share
 * sheet. The code comes from the current customer in ApplicationContext. It is upper-cased for
 * display, or replaced by a placeholder when absent. Copying uses that display value, while
 * sharing prefers the stored code. Colors and texts come from the app's configured data, with a
 * default message when no promotion text is set.
 */
package br.com.pelvoria.supergas.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;

public class CompartilharFragment extends Fragment {

    private OnActivityInterface onActivityInterface;
    private CompartilharFragment contexto;
    private CoordinatorLayout coordinator;
    private Snackbar snackbar;
    /**
     * The value shown and copied: the upper-cased code, or the placeholder string when the code is
     * null or empty.
     */
    private String codigoCliente;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compartilhar, container, false );
        Activity activity = getActivity();
        contexto = this;

        TextView lblTitulo = view.findViewById(R.id.lblTituloEndereco);
        coordinator = view.findViewById(R.id.coordinatorLayout);
        TextView lblMensagem = view.findViewById(R.id.lblMensagem);
        TextView lblSeuCodigo = view.findViewById(R.id.lblSeuCodigo);
        TextView lblCodigo = view.findViewById(R.id.lblCodigo);
        CardView cardView = view.findViewById(R.id.cardView);
        ConstraintLayout containerIsolado = view.findViewById(R.id.containerIsolado);

        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());

        // The overlay contrasts with the background: white on a dark background, black on a light
        // one, drawn at 5% opacity.
        if (Util.isCorEscura(ApplicationContext.getInstance().getAplicativoDados().getCorBackground())) {
            containerIsolado.setBackgroundColor(Color.WHITE);
        } else {
            containerIsolado.setBackgroundColor(Color.BLACK);
        }

        containerIsolado.setAlpha(0.05f);
        lblTitulo.setText(getString(R.string.envie_seu_codigo_titulo));
        lblSeuCodigo.setText(getString(R.string.seu_codigo));
        // This same drawable instance is tinted further down, so the tint shows on the code
        // label's end icon.
        Drawable drawableCopiar = activity.getResources().getDrawable(R.drawable.ic_copy_content);
        lblCodigo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCopiar, null);
        Button btCompartilhar = view.findViewById(R.id.btnCompartilhar);

        String codCliente = ApplicationContext.getInstance().getClienteFiel().getCliente().getCodigoCupomDesconto();

        // For example, "abc12" is shown as "ABC12", while null or "" shows the placeholder.
        codigoCliente = (codCliente != null && !codCliente.isEmpty()) ? codCliente.toUpperCase() : getString(R.string.tracos);
        String mensagem = ApplicationContext.getInstance().getAplicativoDados().getTextoPromocaoIndicacao();

        lblCodigo.setText(codigoCliente);
        lblMensagem.setText(mensagem != null && !mensagem.isEmpty() ? mensagem : getString(R.string.envie_seu_codigo_mensagem));

        // One listener is shared by the label, the code and the card, so a tap on any of them
        // copies the displayed code and confirms with a snackbar.
        View.OnClickListener copiarCodigo = view1 -> {
            Util.copyToClipboard(activity, codigoCliente);
            Util.showToastSnack(coordinator, getString(R.string.texto_copiado), Snackbar.LENGTH_LONG);
        };
        lblSeuCodigo.setOnClickListener(copiarCodigo);
        lblCodigo.setOnClickListener(copiarCodigo);
        cardView.setOnClickListener(copiarCodigo);

        cardView.setCardBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        lblTitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTextoDestaque());
        lblMensagem.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        lblSeuCodigo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        lblCodigo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTextoDestaque());

        drawableCopiar.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        btCompartilhar.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());
        btCompartilhar.setBackground(Util.getRadiusButton(15, ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));

        btCompartilhar.setOnClickListener((view1) -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            // The share text comes from app data, with the customer's raw code in place of every
            // "$CODIGO$". This uses the stored code, not the upper-cased display value; with no code,
            // the displayed placeholder.
            String texto = ApplicationContext.getInstance().getAplicativoDados().getTextoConvidarAmigos();
            String codigo = ApplicationContext.getInstance().getClienteFiel().getCliente().getCodigoCupomDesconto();

            sendIntent.putExtra(Intent.EXTRA_TEXT,texto.replace("$CODIGO$", codigo != null ? codigo : codigoCliente));
            sendIntent.setType("text/plain");
            // createChooser shows the picker under the given title on every share instead of
            // reusing a default app.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.compartilhar_codigo_promocional)));
        });

        return view;
    }

    /**
     * Returns to the start tab by its key rather than building a new fragment.
     */
    public void backClicked() {
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    @Override
    public void onAttach(@NonNull Context context) { super.onAttach(context);
        // A host without the interface leaves onActivityInterface null; the exception is printed
        // and logged.
        try { onActivityInterface = (OnActivityInterface) context; } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }}
}
