package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

/**
 * Promotion and loyalty (tab "PROMOCAO_E_FIDELIDADE"): the promotions screen plus a button to the
 * stamps tab.
 */
public class PromocaoeFidelidadeFragment extends PromocoesFragment {

    /**
     * PromocoesFragment keeps no activity link, so this subclass holds its own.
     */
    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds fragment_promocoes through the parent. That layout holds btnMeusSelos, which is
        // shown here even when the parent chose the empty state.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        Button btnMeusSelos = view.findViewById(R.id.btnMeusSelos);
        btnMeusSelos.setVisibility(View.VISIBLE);
        btnMeusSelos.setTextColor(cores.getCorFonteBotoes());
        btnMeusSelos.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        // Opened as PerfilFragment opens its entries: as a tab when MEUS_SELOS is one.
        btnMeusSelos.setOnClickListener(v -> onActivityInterface.getFragmentsPrincipais("MEUS_SELOS", false,
                onActivityInterface.getAbasTelaManager().containsValue("MEUS_SELOS")));
        return view;
    }

    /**
     * A failed cast is only logged, and the button then throws.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
