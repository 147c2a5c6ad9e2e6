/*
 * Shows the menu's products as grid cards, reusing CardapioAdapter's static helpers to flatten the
 * menu, fill each card and filter by name. The constructor fills produtos once. visiveis holds the
 * positions of the products currently shown. The shared filter rewrites visiveis and then calls
 * notifyDataSetChanged, which refreshes the grid.
 */
package br.com.pelvoria.supergas.AdapterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.ItemCardapio;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu's products as cards for a RecyclerView with a GridLayoutManager ("CARDAPIO_GRID").
 * Filtered by name like CardapioAdapter.
 */
public class CardapioGridReciclerAdapter extends RecyclerView.Adapter<CardapioGridReciclerAdapter.Holder> implements Filterable {

    private final Context context;
    private final List<ItemCardapio> produtos = new ArrayList<>();
    private final List<Integer> visiveis = new ArrayList<>();
    private Filter filtro;

    public CardapioGridReciclerAdapter(Context context, Cardapio cardapio) {
        this.context = context;
        // Category names are collected into a throwaway list because grid cards have no category
        // headers.
        CardapioAdapter.listarProdutos(cardapio, produtos, new ArrayList<>());
        visiveis.addAll(CardapioAdapter.filtrar(produtos, null));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cardapio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The adapter position is mapped through visiveis. After a search that keeps products 2
        // and 5, position 1 binds produtos[5]. The price is shown on every card.
        CardapioAdapter.preencherProduto(holder.itemView, produtos.get(visiveis.get(position)), true);
    }

    @Override
    public int getItemCount() {
        return visiveis.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and then reused, so it is always bound to this
        // adapter's produtos and visiveis lists.
        if (filtro == null) {
            filtro = CardapioAdapter.filtro(produtos, visiveis, this::notifyDataSetChanged);
        }
        return filtro;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
