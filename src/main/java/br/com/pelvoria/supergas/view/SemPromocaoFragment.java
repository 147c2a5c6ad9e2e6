/*
 * Screen shown when there is no promotion, with two display modes chosen by whether the app data
 * holds a promotion image URL. Without one, it shows a placeholder image, a fixed title and either
 * the configured promotion phrase or a default subtitle, all in the app's colours. With one, it
 * hides those three views and fills the background image view with that picture instead.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.GlideApp;
import br.com.pelvoria.supergas.utils.Util;

public class SemPromocaoFragment extends Fragment {


    private TextView lblTitulo, lblSubtitulo;
    private ImageView imageLogo;

    public SemPromocaoFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.holder_sem_informacao, container, false);
        final ImageView imgBackground = view.findViewById(R.id.imgBackground);
        imageLogo = view.findViewById(R.id.imageView);
        lblTitulo = view.findViewById(R.id.lblTitulo);
        lblSubtitulo = view.findViewById(R.id.lblSubtitulo);

        String urlImgTelaPromocao = ApplicationContext.getInstance().getAplicativoDados().getUrlImgTelaPromocao();
        // A null URL and an empty URL both count as missing and select the placeholder mode.
        if (Util.isNullOrEmpty(urlImgTelaPromocao)) {

            String urlImgAindaNaoTemSelo = ApplicationContext.getInstance().getAplicativoDados().getUrlImgAindaNaoTemSelo();
            GlideApp
                    .with(getActivity().getApplicationContext())
                    .load(urlImgAindaNaoTemSelo)
                    .into(imageLogo);

            String fraseTelaPromocao = ApplicationContext.getInstance().getAplicativoDados().getFraseTelaPromocao();

            lblTitulo.setText(this.getString(R.string.titulo_promocao));
            // The configured phrase becomes the subtitle when it has text; a null or empty phrase
            // falls back to the subtitulo_promocao string.
            if (Util.isNullOrEmpty(fraseTelaPromocao)) {
                lblSubtitulo.setText(this.getString(R.string.subtitulo_promocao));
            } else {
                lblSubtitulo.setText(fraseTelaPromocao);
            }
            // Colours are applied only in this branch; the image mode keeps the layout's own
            // background.
            view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
            lblTitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTextoDestaque());
            lblSubtitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());

        } else {

            // INVISIBLE rather than GONE keeps the space of the hidden views in the layout.
            imageLogo.setVisibility(View.INVISIBLE);
            lblTitulo.setVisibility(View.INVISIBLE);
            lblSubtitulo.setVisibility(View.INVISIBLE);

            imgBackground.setVisibility(View.VISIBLE);

            // centerCrop fills the view and trims whatever of the picture overflows it, rather
            // than leaving empty bands.
            GlideApp
                    .with(getActivity().getApplicationContext())
                    .load(urlImgTelaPromocao).centerCrop()
                    .into(imgBackground);

        }

        return view;
    }

    /**
     * Both lifecycle overrides only call super and add no behaviour.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
