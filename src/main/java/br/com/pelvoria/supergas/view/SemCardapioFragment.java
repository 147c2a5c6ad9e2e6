/*
 * Empty-state screen shown when there is no menu. It loads a placeholder image from a URL held in
 * the app data and paints the title, the subtitle and one button with the app's configured
 * colours. The button sends the host activity to the tabs named in its click handler. The host is
 * cast in onAttach and stays null if it does not implement OnActivityInterface.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.GlideApp;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

public class SemCardapioFragment extends Fragment {

    private OnActivityInterface onActivityInterface;

    /**
     * Public no-argument constructor, which the fragment framework uses to recreate the fragment.
     */
    public SemCardapioFragment() {
    }

    public void backClicked() {
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.holder_sem_informacao, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        TextView lblSubtitulo = view.findViewById(R.id.lblSubtitulo);
        Button botao = view.findViewById(R.id.botao);
        // This label is replaced further down by the back text, so the button ends up showing
        // voltar.
        botao.setText(getString(R.string.novo_pedido));
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the host for a tab by three names; how they are resolved is left to the
                // host's implementation.
                onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL", "ONDE_USAR", "DELIVERY");
            }
        });


        String urlImgAindaNaoTemSelo = ApplicationContext.getInstance().getAplicativoDados().getUrlImgAindaNaoTemSelo();
        // Glide is bound to the application context, so the load is not tied to this fragment's
        // lifecycle.
        GlideApp
                .with(getActivity().getApplicationContext())
                .load(urlImgAindaNaoTemSelo)
                .into(imageView);

        // Only the title text is set here; the subtitle keeps whatever the layout defines.
        lblTitulo.setText(getString(R.string.sem_cardapio_cadastrado));
        botao.setVisibility(View.VISIBLE);
        botao.setText(getString(R.string.voltar));

        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        lblTitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTextoDestaque());
        lblSubtitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        botao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());
        // Rounded background with radius 15 in the app's main colour.
        botao.setBackground(Util.getRadiusButton(15, ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception x) {
            x.printStackTrace();
            Crashlytics.logException(x);
        }
    }

}
