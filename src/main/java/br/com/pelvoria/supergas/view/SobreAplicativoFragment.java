/*
 * Fills the about screen from the shared app data and the package's own version, then colours it.
 * The header image replaces the layout's logo when present. The version line is hidden when the
 * package manager gives no version. The promotion phrase and the referral text are joined into one
 * label.
 */
package br.com.pelvoria.supergas.view;

import android.content.pm.PackageManager;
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

import com.crashlytics.android.Crashlytics;

/**
 * About the app (tab "SOBRE"): its image, name, version and the texts of the app data.
 */
public class SobreAplicativoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sobre_aplicativo, container, false);
        AplicativoDados dados = ApplicationContext.getInstance().getAplicativoDados();
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        ImageView imgLogo = view.findViewById(R.id.imgLogo);
        TextView lblNome = view.findViewById(R.id.lblNome);
        TextView lblVersao = view.findViewById(R.id.lblVersao);
        TextView lblTextos = view.findViewById(R.id.lblTextos);

        // The layout's logo stays when the app data has no header image.
        if (!Util.isNullOrEmpty(dados.getUrlImagemCabecalho())) {
            GlideApp.with(getActivity().getApplicationContext()).load(dados.getUrlImagemCabecalho()).into(imgLogo);
        }
        // The name is the app's string resource, not a value from the app data.
        lblNome.setText(getString(R.string.app_name));

        // Stays null if the package lookup fails; that failure is reported to Crashlytics, and the
        // line is hidden below.
        String versao = null;
        try {
            versao = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        lblVersao.setVisibility(Util.isNullOrEmpty(versao) ? View.GONE : View.VISIBLE);
        // Set even when hidden, in which case the formatted text holds null.
        lblVersao.setText(getString(R.string.sobre_versao, versao));

        StringBuilder textos = new StringBuilder();
        // Only non-empty texts are used, in this order. A blank line goes between them only when
        // both exist, so with just the referral text the label holds that alone, and with neither
        // it is empty.
        for (String texto : new String[]{dados.getFraseTelaPromocao(), dados.getTextoPromocaoIndicacao()}) {
            if (!Util.isNullOrEmpty(texto)) {
                textos.append(textos.length() > 0 ? "\n\n" : "").append(texto);
            }
        }
        lblTextos.setText(textos);

        // The colours are applied after every text is set, and only the four views touched here
        // are coloured.
        view.setBackgroundColor(cores.getCorBackgroundGeral());
        lblNome.setTextColor(cores.getCorTextoDestaque());
        lblVersao.setTextColor(cores.getCorSubtitulos());
        lblTextos.setTextColor(cores.getCorTitulos());
        return view;
    }
}
