package br.com.pelvoria.supergas.AdapterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.ItemCardapio;

/**
 * The menu of a rodízio (one price for everything) for a list or grid ("CARDAPIO_GRID"): the
 * products without category headers and without prices. Filtered by name like CardapioAdapter.
 */
public class CardapioRodizioAdapter extends CardapioAdapter {

    public CardapioRodizioAdapter(Context context, Cardapio cardapio) {
        super(context, cardapio);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the context field and the item_cardapio layout of the base class. getItem already
        // maps through the filtered positions. Passing false hides the price.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_cardapio, parent, false);
        preencherProduto(view, (ItemCardapio) getItem(position), false);
        return view;
    }
}
