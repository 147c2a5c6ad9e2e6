/*
 * Shows the signed-in client's establishments, taken from ApplicationContext, in a plain list
 * coloured from the app colours, with a label taking the list's place when it has no rows. Once
 * the adapter is set, it is handed to the host activity through
 * OnCardapioInterface.definirTipoMenu with the menu type "ONDE_USAR", unless the arguments turn
 * the search off. onAttach must have stored the activity as that interface before onCreateView
 * runs.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.EstabelecimentosAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import com.crashlytics.android.Crashlytics;

/**
 * Where the stamp card can be used (tab "ONDE_USAR"): the client's establishments.
 */
public class EstabelecimentosFragment extends Fragment {

    /** Whether the list goes to the toolbar search; without arguments it does. */
    private static final String PESQUISAR = "pesquisar";

    /**
     * Set in onAttach from the host activity; it stays null if the activity is not an
     * OnCardapioInterface.
     */
    private OnCardapioInterface onCardapioInterface;

    public EstabelecimentosFragment() {
    }

    /**
     * newInstance(false) keeps the list out of the toolbar search, while a fragment made with the
     * no-argument constructor has null arguments and so does use it.
     */
    public static EstabelecimentosFragment newInstance(boolean pesquisar) {
        Bundle args = new Bundle();
        args.putBoolean(PESQUISAR, pesquisar);
        EstabelecimentosFragment fragment = new EstabelecimentosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_estabelecimentos, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        TextView lblSemEstabelecimentos = view.findViewById(R.id.lblSemEstabelecimentos);
        lblSemEstabelecimentos.setTextColor(cores.getCorSubtitulos());
        ListView listEstabelecimentos = view.findViewById(R.id.listEstabelecimentos);
        // The label is shown in place of the list whenever the adapter has no rows, as for a
        // client with no establishments.
        listEstabelecimentos.setEmptyView(lblSemEstabelecimentos);
        listEstabelecimentos.setDivider(new ColorDrawable(cores.getCorTitulos()));
        listEstabelecimentos.setDividerHeight(1);

        EstabelecimentosAdapter adapter = new EstabelecimentosAdapter(getActivity(),
                ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos());
        listEstabelecimentos.setAdapter(adapter);

        Bundle args = getArguments();
        // Null arguments count as true, so only a stored false skips the search; the call is made
        // directly while the view is built, not posted to the toolbar.
        if (args == null || args.getBoolean(PESQUISAR)) {
            onCardapioInterface.definirTipoMenu("ONDE_USAR", adapter);
        }
        return view;
    }

    /**
     * A failed cast is only logged, and the search registration then throws.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
