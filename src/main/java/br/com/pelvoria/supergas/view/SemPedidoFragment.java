/*
 * Empty-state screen for when there are no orders. It shows a placeholder image, an orders title
 * and a subtitle from resources, and a visible button that starts a new order by asking the host
 * activity for a tab. Colours come from the app-wide configuration, and the host is cast in
 * onAttach.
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

public class SemPedidoFragment extends Fragment {

    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.holder_sem_informacao, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        TextView lblSubtitulo = view.findViewById(R.id.lblSubtitulo);
        Button botao = view.findViewById(R.id.botao);
        // Unlike the other empty screens, this button keeps the new-order text.
        botao.setText(getString(R.string.novo_pedido));
        botao.setOnClickListener(v -> {
            // The same three tab names as the no-menu screen, passed to the host in a different
            // order.
            onActivityInterface.getAbaFragmentEspecifica("DELIVERY", "TELA_INICIAL", "ONDE_USAR");
        });

        String urlImgAindaNaoTemSelo = ApplicationContext.getInstance().getAplicativoDados().getUrlImgAindaNaoTemSelo();
        // Glide is bound to the application context, so the load is not tied to this fragment's
        // lifecycle.
        GlideApp
                .with(getActivity().getApplicationContext())
                .load(urlImgAindaNaoTemSelo)
                .into(imageView);

        lblTitulo.setText(this.getString(R.string.titulo_pedidos));
        lblSubtitulo.setText(this.getString(R.string.subtitulo_pedidos));
        botao.setVisibility(View.VISIBLE);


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
