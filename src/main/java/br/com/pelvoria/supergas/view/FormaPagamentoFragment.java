package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.EstabelecimentoClassCache;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the establishment's payment methods. The online credit card goes on to the card form;
 * any other method (paid on delivery, such as cash) is stored in ApplicationContext as the
 * order's choice and shown on the screen.
 */
public class FormaPagamentoFragment extends Fragment {

    private static final String TIPO_CARTAO_CREDITO_ONLINE = "CARTAO_CREDITO_ONLINE";

    private List<FormaPagamento> formasPagamento = new ArrayList<>();
    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;

    /**
     * isPedindo: the screen belongs to an order being placed, so back returns to the basket.
     */
    public static FormaPagamentoFragment newInstance(List<FormaPagamento> formasPagamento, boolean isPedindo) {
        Bundle args = new Bundle();
        args.putBoolean("isPedindo", isPedindo);
        FormaPagamentoFragment fragment = new FormaPagamentoFragment();
        if (formasPagamento != null) {
            fragment.formasPagamento = formasPagamento;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forma_pagamento, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());
        ((TextView) view.findViewById(R.id.lblTitulo)).setTextColor(cores.getCorTitulos());
        TextView lblFormaEscolhida = view.findViewById(R.id.lblFormaEscolhida);
        lblFormaEscolhida.setTextColor(cores.getCorTextoDestaque());

        ListView listFormasPagamento = view.findViewById(R.id.listFormasPagamento);
        listFormasPagamento.setAdapter(new ArrayAdapter<FormaPagamento>(getActivity(), android.R.layout.simple_list_item_1, formasPagamento) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView linha = (TextView) super.getView(position, convertView, parent);
                linha.setText(getItem(position).getNome());
                linha.setTextColor(cores.getCorTitulos());
                return linha;
            }
        });
        listFormasPagamento.setOnItemClickListener((parent, view1, position, id) -> {
            FormaPagamento formaPagamento = formasPagamento.get(position);
            if (TIPO_CARTAO_CREDITO_ONLINE.equals(formaPagamento.getTipo())) {
                onActivityInterface.getFragment(CartaoCreditoFragment.newInstance(formaPagamento), false);
            } else {
                ApplicationContext.getInstance().setFormaPagamento(formaPagamento);
                lblFormaEscolhida.setText(getString(R.string.forma_pagamento_escolhida, formaPagamento.getNome()));
                lblFormaEscolhida.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    public void backClicked() {
        if (getArguments() != null && getArguments().getBoolean("isPedindo")) {
            EstabelecimentoClassCache cache = ApplicationContext.getInstance().getEstabelecimentoClassCache();
            CestaPedidoFragment cestaPedidoFragment = CestaPedidoFragment.newInstance(
                    cache.getEstabelecimento(), cache.getCardapio(), onCardapioInterface.getProdutosSelecionados());
            onActivityInterface.getFragment(cestaPedidoFragment, false);
        } else {
            onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
        }
    }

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
