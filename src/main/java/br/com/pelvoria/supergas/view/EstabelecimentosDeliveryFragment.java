package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.EstabelecimentosDeliveryExpandableAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import com.crashlytics.android.Crashlytics;

/**
 * The client's establishments for delivery (tab "DELIVERY"). Tapping an establishment or one of
 * its banners opens its menu.
 */
public class EstabelecimentosDeliveryFragment extends Fragment {

    /** Whether the list goes to the toolbar search; without arguments it does. */
    static final String PESQUISAR = "pesquisar";

    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;
    private ExpandableListView listEstabelecimentos;

    public EstabelecimentosDeliveryFragment() {
    }

    /**
     * The toolbar menu type of ManagerActivity.setTipoMenu for this screen.
     */
    protected String getTipoMenu() {
        // Read when the search is registered, after the toolbar menu has been built, not while the
        // view is created.
        return "DELIVERY";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_estabelecimentos_delivery, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        TextView lblSemEstabelecimentos = view.findViewById(R.id.lblSemEstabelecimentos);
        lblSemEstabelecimentos.setTextColor(cores.getCorSubtitulos());
        listEstabelecimentos = view.findViewById(R.id.listEstabelecimentosDelivery);
        listEstabelecimentos.setEmptyView(lblSemEstabelecimentos);
        // The groups stay open and a tap opens the menu, so no expand arrow.
        listEstabelecimentos.setGroupIndicator(null);
        listEstabelecimentos.setDivider(new ColorDrawable(cores.getCorTitulos()));
        listEstabelecimentos.setDividerHeight(1);

        EstabelecimentosDeliveryExpandableAdapter adapter = new EstabelecimentosDeliveryExpandableAdapter(getActivity(),
                ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos());
        // Observers are told in reverse order of registration, so this one, registered before the
        // list's own, reopens the groups after the list has taken in a filter's result.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                expandirGrupos(adapter);
            }
        });
        listEstabelecimentos.setAdapter(adapter);
        // The observer above only handles later changes, so the first data is expanded here, after
        // setAdapter has given the list its groups.
        expandirGrupos(adapter);

        listEstabelecimentos.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            abrirCardapio(adapter.getGroup(groupPosition));
            // Returning true consumes the tap, so the group stays open instead of collapsing.
            return true;
        });
        listEstabelecimentos.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // A banner row opens the same menu as its group.
            abrirCardapio(adapter.getGroup(groupPosition));
            return true;
        });

        Bundle args = getArguments();
        if (args == null || args.getBoolean(PESQUISAR)) {
            // Building the toolbar's menu clears it; the activity queues that build on the toolbar
            // when it starts, so the search, queued after it, is set once the menu exists.
            ViewCompat.postOnAnimation(requireActivity().findViewById(R.id.toolbar), () -> {
                // The posted task can run after the fragment has left its activity, and then no
                // menu is set.
                if (isAdded()) {
                    onCardapioInterface.definirTipoMenu(getTipoMenu(), adapter);
                }
            });
        }
        return view;
    }

    private void expandirGrupos(EstabelecimentosDeliveryExpandableAdapter adapter) {
        // With no groups nothing is expanded, and the empty view shows the label instead.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listEstabelecimentos.expandGroup(i);
        }
    }

    private void abrirCardapio(Estabelecimento estabelecimento) {
        onActivityInterface.getFragment(CardapioNovoFragment.newInstance(estabelecimento, true), false, false);
    }

    /**
     * A failed cast is only logged, and the search and the taps then throw.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
