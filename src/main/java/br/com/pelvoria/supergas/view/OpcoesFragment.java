/*
 * Shows one check box per option of a product, labelled with its extra price when that is
 * positive. On advance it passes the checked options to ConfirmarProdutoFragment. newInstance sets
 * the establishment and product directly on fields, which onCreateView and backClicked then read.
 * The boxes are built in the same order as the product's option list, and that shared index maps
 * each checked box back to its option.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.OpcaoItemCardapio;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a product, each a check box with its extra price; the chosen ones go on to the
 * product's confirmation.
 */
public class OpcoesFragment extends Fragment {

    /**
     * Set in onAttach; both navigation actions go through it.
     */
    private OnActivityInterface onActivityInterface;
    private Estabelecimento estabelecimento;
    private ItemCardapio produto;

    /**
     * The fields are assigned before the fragment is shown, since onCreateView reads the product
     * right away.
     */
    public static OpcoesFragment newInstance(Estabelecimento estabelecimento, ItemCardapio produto) {
        OpcoesFragment fragment = new OpcoesFragment();
        fragment.estabelecimento = estabelecimento;
        fragment.produto = produto;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opcoes, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        TextView lblNome = view.findViewById(R.id.lblNome);
        lblNome.setText(produto.getNome());
        lblNome.setTextColor(cores.getCorTitulos());
        ((TextView) view.findViewById(R.id.lblSubtitulo)).setTextColor(cores.getCorSubtitulos());

        LinearLayout layoutOpcoes = view.findViewById(R.id.layoutOpcoes);
        List<CheckBox> caixas = new ArrayList<>();
        // getOpcoes must return a list here; an empty one gives a screen with no boxes, and
        // advancing then passes an empty selection.
        for (OpcaoItemCardapio opcao : produto.getOpcoes()) {
            CheckBox caixa = new CheckBox(getContext());
            // A null or zero price shows only the name; a price of 2.5 shows the name with the
            // value formatted by CardapioAdapter.formatarValor.
            caixa.setText(opcao.getPreco() != null && opcao.getPreco() > 0
                    ? getString(R.string.cardapio_opcao_preco, opcao.getNome(), CardapioAdapter.formatarValor(opcao.getPreco()))
                    : opcao.getNome());
            caixa.setTextColor(cores.getCorTitulos());
            caixa.setButtonTintList(ColorStateList.valueOf(cores.getCorPadrao()));
            layoutOpcoes.addView(caixa);
            // Kept in option order, so box i in caixas stands for option i.
            caixas.add(caixa);
        }

        Button btnAvancar = view.findViewById(R.id.btnAvancar);
        btnAvancar.setTextColor(cores.getCorFonteBotoes());
        btnAvancar.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnAvancar.setOnClickListener(v -> {
            // Built anew on each click, so changing the boxes and advancing again sends a fresh
            // selection.
            List<OpcaoItemCardapio> escolhidas = new ArrayList<>();
            for (int i = 0; i < caixas.size(); i++) {
                if (caixas.get(i).isChecked()) {
                    // Relies on getOpcoes still returning the options in the order used when the
                    // boxes were built.
                    escolhidas.add(produto.getOpcoes().get(i));
                }
            }
            // The confirmation receives the same establishment and product along with the chosen
            // options.
            onActivityInterface.getFragment(ConfirmarProdutoFragment.newInstance(estabelecimento, produto, escolhidas), false, false);
        });
        return view;
    }

    public void backClicked() {
        // Back opens a new menu screen for the same establishment.
        onActivityInterface.getFragment(CardapioNovoFragment.newInstance(estabelecimento, false), false, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A failed cast is only logged, and the field stays null.
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
