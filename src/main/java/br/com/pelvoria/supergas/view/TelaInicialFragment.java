package br.com.pelvoria.supergas.view;

import android.os.Bundle;

/**
 * The home tab ("TELA_INICIAL"): the client's establishments, as in the delivery tab, with the
 * home screen's search type.
 */
public class TelaInicialFragment extends EstabelecimentosDeliveryFragment {

    /**
     * @param pesquisar whether the list goes to the toolbar search.
     */
    public static TelaInicialFragment newInstance(boolean pesquisar) {
        // Passed as an argument rather than a field, so the framework restores it when the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putBoolean(PESQUISAR, pesquisar);
        TelaInicialFragment fragment = new TelaInicialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTipoMenu() {
        // The only change from the parent: the home tab's name is given as the menu type.
        return "TELA_INICIAL";
    }
}
