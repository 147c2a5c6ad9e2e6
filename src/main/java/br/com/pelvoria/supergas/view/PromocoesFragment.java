/*
 * Shows the app's promotion image and phrase from the shared AplicativoDados, coloured with the
 * app's colours. When both are null or empty, it hides the promotion layout and places
 * SemPromocaoFragment as a child fragment in its frame. Otherwise each missing part is hidden on
 * its own. PromocaoeFidelidadeFragment builds on the view returned here.
 */
package br.com.pelvoria.supergas.view;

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
import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.GlideApp;
import br.com.pelvoria.supergas.utils.Util;

/**
 * The app's promotion (tab "PROMOCAO"): its image and phrase from the app data. With neither, the
 * empty state SemPromocaoFragment is shown inside this screen.
 */
public class PromocoesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promocoes, container, false);
        AplicativoDados dados = ApplicationContext.getInstance().getAplicativoDados();
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        String urlImgTelaPromocao = dados.getUrlImgTelaPromocao();
        String fraseTelaPromocao = dados.getFraseTelaPromocao();
        // Both must be empty for the empty state; a phrase with no image still shows the
        // promotion, with only the phrase.
        if (Util.isNullOrEmpty(urlImgTelaPromocao) && Util.isNullOrEmpty(fraseTelaPromocao)) {
            view.findViewById(R.id.layoutPromocao).setVisibility(View.GONE);
            view.findViewById(R.id.frameSemPromocao).setVisibility(View.VISIBLE);
            // The child fragment manager puts the empty state inside this fragment's own frame, so
            // it goes away with this fragment.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frameSemPromocao, new SemPromocaoFragment())
                    .commit();
            // Returns early, so the title, image and phrase views are left uncoloured.
            return view;
        }

        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        ImageView imgPromocao = view.findViewById(R.id.imgPromocao);
        TextView lblFrase = view.findViewById(R.id.lblFrase);
        lblTitulo.setTextColor(cores.getCorTextoDestaque());
        lblFrase.setTextColor(cores.getCorSubtitulos());

        if (Util.isNullOrEmpty(urlImgTelaPromocao)) {
            imgPromocao.setVisibility(View.GONE);
        } else {
            // Glide is given the application context, so the load follows the application's
            // lifecycle rather than this fragment's.
            GlideApp.with(getActivity().getApplicationContext()).load(urlImgTelaPromocao).into(imgPromocao);
        }
        lblFrase.setVisibility(Util.isNullOrEmpty(fraseTelaPromocao) ? View.GONE : View.VISIBLE);
        // The text is set even when the label is hidden.
        lblFrase.setText(fraseTelaPromocao);
        return view;
    }
}
