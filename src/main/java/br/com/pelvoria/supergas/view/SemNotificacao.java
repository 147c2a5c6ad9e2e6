/*
 * Empty-state screen for when there are no notifications, built on the same layout as the other
 * empty screens. It shows a placeholder image loaded from the app data URL, a title and a message
 * from string resources, all in the app's configured colours. The host activity is cast in
 * onAttach and is used by backClicked and by the button's handler.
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

import com.crashlytics.android.Crashlytics;

public class SemNotificacao extends Fragment {

    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.holder_sem_informacao, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        TextView lblSubtitulo = view.findViewById(R.id.lblSubtitulo);
        Button botao = view.findViewById(R.id.botao);
        botao.setText(getString(R.string.novo_pedido));
        // Opens a new EstabelecimentosFragment through the host; the two true flags are passed to
        // getFragment as they stand.
        botao.setOnClickListener(v -> {
            onActivityInterface.getFragment(new EstabelecimentosFragment(), true, true);
        });

        String urlImgAindaNaoTemSelo = ApplicationContext.getInstance().getAplicativoDados().getUrlImgAindaNaoTemSelo();
        // Unlike the sibling screens, Glide is given the activity here, so the request follows the
        // activity's lifecycle.
        GlideApp
                .with(getActivity())
                .load(urlImgAindaNaoTemSelo)
                .into(imageView);

        lblTitulo.setText(getString(R.string.sem_notificacao_title));
        lblSubtitulo.setText(getString(R.string.sem_notificacao_mensagem));
        // The button is hidden, so its click handler cannot fire while it stays INVISIBLE; the
        // voltar text replaces novo_pedido but is not seen.
        botao.setVisibility(View.INVISIBLE);
        botao.setText(getString(R.string.voltar));

        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        lblTitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTextoDestaque());
        lblSubtitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        botao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());
        // A flat background colour here, not the rounded drawable that the other empty screens
        // use.
        botao.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        return view;
    }

    /**
     * Back returns to the home tab; this needs onAttach to have stored the host.
     */
    public void backClicked() {
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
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
