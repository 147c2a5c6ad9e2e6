package br.com.pelvoria.supergas.AdapterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.ItemCardapio;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a rodízio (one price for everything) for a list or grid ("CARDAPIO_GRID"): the
 * products without category headers and without prices. Filtered by name like CardapioAdapter.
 */
public class CardapioRodizioAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<ItemCardapio> produtos = new ArrayList<>();
    private List<Integer> visiveis;

    public CardapioRodizioAdapter(Context context, Cardapio cardapio) {
        this.context = context;
        CardapioAdapter.listarProdutos(cardapio, produtos, new ArrayList<>());
        visiveis = CardapioAdapter.filtrar(produtos, null);
    }

    @Override
    public int getCount() {
        return visiveis.size();
    }

    @Override
    public Object getItem(int position) {
        return produtos.get(visiveis.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_cardapio, parent, false);
        CardapioAdapter.preencherProduto(view, produtos.get(visiveis.get(position)), false);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence texto) {
                FilterResults results = new FilterResults();
                results.values = CardapioAdapter.filtrar(produtos, texto);
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence texto, FilterResults results) {
                visiveis = (List<Integer>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
