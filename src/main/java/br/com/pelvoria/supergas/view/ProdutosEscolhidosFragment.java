/*
 * Lists the items of an order being repeated, each line with its value, plus their total, and
 * continues to CestaPedidoFragment with the same establishment, menu and items. The static
 * preencherTela and mostrarItens fill fragment_produtos_escolhidos for any caller,
 * PedidoAnteriorFragment included. preencherTela returns the layout's button so that each caller
 * sets its own text and action. Line values and this screen's total both come from valorItem, so
 * they agree.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.OpcaoItemCardapio;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * The products put in the basket when an order is repeated, with their total; continuing opens the
 * basket.
 */
public class ProdutosEscolhidosFragment extends Fragment {

    private OnActivityInterface onActivityInterface;
    private Estabelecimento estabelecimento;
    private Cardapio cardapio;
    /**
     * Used as given; a null list yields no rows and a total of 0.
     */
    private List<ItemPedido> itens;

    public static ProdutosEscolhidosFragment newInstance(Estabelecimento estabelecimento, Cardapio cardapio, List<ItemPedido> itens) {
        ProdutosEscolhidosFragment fragment = new ProdutosEscolhidosFragment();
        fragment.estabelecimento = estabelecimento;
        fragment.cardapio = cardapio;
        fragment.itens = itens;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_produtos_escolhidos, container, false);
        // Here the total is computed from the items, while PedidoAnteriorFragment passes the
        // order's stored total instead.
        Button btnContinuar = preencherTela(view, getString(R.string.produtos_escolhidos_titulo),
                estabelecimento != null ? estabelecimento.getNome() : "", itens, calcularTotal(itens));
        btnContinuar.setOnClickListener(v -> onActivityInterface.getFragment(
                CestaPedidoFragment.newInstance(estabelecimento, cardapio, itens), false, false));
        return view;
    }

    /**
     * Fills fragment_produtos_escolhidos with the title, subtitle, items and total, and gives
     * back its coloured button.
     */
    static Button preencherTela(View view, String titulo, String subtitulo, List<ItemPedido> itens, Double total) {
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        lblTitulo.setText(titulo);
        lblTitulo.setTextColor(cores.getCorTitulos());
        TextView lblSubtitulo = view.findViewById(R.id.lblSubtitulo);
        lblSubtitulo.setText(subtitulo);
        lblSubtitulo.setTextColor(cores.getCorSubtitulos());
        // The item rows go into layoutItens, which mostrarItens clears first.
        mostrarItens(view.findViewById(R.id.layoutItens), itens);
        TextView lblTotal = view.findViewById(R.id.lblTotal);
        // The total is formatted with the menu adapter's formatter and placed into the cesta_total
        // string.
        lblTotal.setText(view.getContext().getString(R.string.cesta_total, CardapioAdapter.formatarValor(total)));
        lblTotal.setTextColor(cores.getCorTextoDestaque());

        Button btnContinuar = view.findViewById(R.id.btnContinuar);
        btnContinuar.setTextColor(cores.getCorFonteBotoes());
        btnContinuar.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        // Returned without a listener or text change; the caller decides both.
        return btnContinuar;
    }

    /**
     * The sum of unit price times quantity of the items.
     */
    static double calcularTotal(List<ItemPedido> itens) {
        // Starts at 0, so a null or empty list sums to 0.
        double total = 0;
        if (itens != null) {
            for (ItemPedido item : itens) {
                total += valorItem(item);
            }
        }
        return total;
    }

    private static double valorItem(ItemPedido item) {
        // A missing unit price counts as 0 and a missing quantity as 1. Price 12.5 with no
        // quantity gives 12.5, and no price with quantity 3 gives 0.
        return (item.getValorUnitario() != null ? item.getValorUnitario() : 0)
                * (item.getQuantidade() != null ? item.getQuantidade() : 1);
    }

    /**
     * One item_produto_escolhido row per item: quantity, name, options and note, and its value.
     */
    static void mostrarItens(LinearLayout layoutItens, List<ItemPedido> itens) {
        // Cleared before the null check, so a null list leaves the layout empty rather than
        // showing old rows.
        layoutItens.removeAllViews();
        if (itens == null) {
            return;
        }
        Context context = layoutItens.getContext();
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        for (ItemPedido item : itens) {
            // Inflated against layoutItens for its layout params, then attached only by the
            // addView at the end of the loop.
            View linha = LayoutInflater.from(context).inflate(R.layout.item_produto_escolhido, layoutItens, false);
            // The first line holds the quantity and the name, defaulting to 1 and an empty name.
            StringBuilder descricao = new StringBuilder(context.getString(R.string.cardapio_item_quantidade,
                    item.getQuantidade() != null ? item.getQuantidade() : 1,
                    item.getItemCardapio() != null ? item.getItemCardapio().getNome() : ""));
            if (item.getOpcoes() != null) {
                for (OpcaoItemCardapio opcao : item.getOpcoes()) {
                    // Each option goes on its own line, by name only; its price is already inside
                    // the item's unit value.
                    descricao.append("\n").append(opcao.getNome());
                }
            }
            // The note line is added only when the note is neither null nor empty.
            if (!Util.isNullOrEmpty(item.getObservacao())) {
                descricao.append("\n").append(context.getString(R.string.cardapio_item_observacao, item.getObservacao()));
            }
            TextView lblDescricao = linha.findViewById(R.id.lblDescricao);
            lblDescricao.setText(descricao);
            lblDescricao.setTextColor(cores.getCorTitulos());
            TextView lblValor = linha.findViewById(R.id.lblValor);
            // The line value is unit price times quantity; 2 items at 7.0 show 14.0, formatted.
            lblValor.setText(CardapioAdapter.formatarValor(valorItem(item)));
            lblValor.setTextColor(cores.getCorTextoDestaque());
            layoutItens.addView(linha);
        }
    }

    public void backClicked() {
        // Back goes to the orders list built with newInstance(true), not to any earlier screen.
        onActivityInterface.getFragment(PedidosFragment.newInstance(true), false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A failed cast is only logged, and the continue button and back then have no
            // interface to call.
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
