package br.com.pelvoria.supergas.AdapterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CategoriaCardapio;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The menu as a list, one row per product, with the category name over the first product shown
 * of each category. The toolbar search ("CARDAPIO") filters the products by name.
 */
public class CardapioAdapter extends BaseAdapter implements Filterable {

    /**
     * Package-private so that CardapioRodizioAdapter can inflate its rows with the same context.
     */
    final Context context;
    /**
     * produtos and categorias are parallel: index i of categorias is the category name of product
     * i. Both are filled once in the constructor and never change after that.
     */
    private final List<ItemCardapio> produtos = new ArrayList<>();
    private final List<String> categorias = new ArrayList<>();
    // Positions in produtos of the products shown, in menu order.
    private final List<Integer> visiveis = new ArrayList<>();
    private Filter filtro;

    public CardapioAdapter(Context context, Cardapio cardapio) {
        this.context = context;
        listarProdutos(cardapio, produtos, categorias);
        // A null text keeps every product, so the list starts unfiltered.
        visiveis.addAll(filtrar(produtos, null));
    }

    @Override
    public int getCount() {
        return visiveis.size();
    }

    @Override
    public Object getItem(int position) {
        // A shown position is first mapped through visiveis to the product's index in produtos.
        return produtos.get(visiveis.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the shown position, so after a filter the same product gets a different id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_cardapio, parent, false);
        String categoria = categorias.get(visiveis.get(position));
        // A header appears when the category differs from the previous shown row. After a filter
        // it therefore sits over the first product that remains. Categories are compared by name,
        // so two adjacent categories with equal names share one header.
        boolean primeiroDaCategoria = position == 0 || !categoria.equals(categorias.get(visiveis.get(position - 1)));
        TextView lblCategoria = view.findViewById(R.id.lblCategoria);
        lblCategoria.setText(categoria);
        lblCategoria.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTextoDestaque());
        // Visibility is set on every bind because a reused row may have shown a header before.
        lblCategoria.setVisibility(primeiroDaCategoria ? View.VISIBLE : View.GONE);
        preencherProduto(view, produtos.get(visiveis.get(position)), true);
        return view;
    }

    /**
     * One filter for the adapter, so that the answers to fast typing arrive in order.
     */
    @Override
    public Filter getFilter() {
        if (filtro == null) {
            filtro = filtro(produtos, visiveis, this::notifyDataSetChanged);
        }
        return filtro;
    }

    /**
     * Puts into visiveis the positions that filtrar gives for the text, then runs aoFiltrar.
     */
    static Filter filtro(List<ItemCardapio> produtos, List<Integer> visiveis, Runnable aoFiltrar) {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence texto) {
                FilterResults results = new FilterResults();
                // Filter runs this on a worker thread. It only reads produtos, which no longer
                // changes after construction.
                results.values = filtrar(produtos, texto);
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence texto, FilterResults results) {
                // publishResults runs on the UI thread. visiveis is replaced only there, so
                // getView never sees a half-built list.
                visiveis.clear();
                visiveis.addAll((List<Integer>) results.values);
                aoFiltrar.run();
            }
        };
    }

    /**
     * Every product of the menu in order, with its category's name at the same position.
     */
    static void listarProdutos(Cardapio cardapio, List<ItemCardapio> produtos, List<String> categorias) {
        // A null menu or a null category list leaves both lists empty.
        if (cardapio == null || cardapio.getCategorias() == null) {
            return;
        }
        for (CategoriaCardapio categoria : cardapio.getCategorias()) {
            // Categories without an item list add nothing. A null name is stored as "" so that
            // both lists keep the same length and equals in getView has a non-null receiver.
            if (categoria.getItens() != null) {
                for (ItemCardapio produto : categoria.getItens()) {
                    produtos.add(produto);
                    categorias.add(categoria.getNome() != null ? categoria.getNome() : "");
                }
            }
        }
    }

    /**
     * Positions of the products whose name contains the text, ignoring case and accents; an empty
     * text keeps them all.
     */
    static List<Integer> filtrar(List<ItemCardapio> produtos, CharSequence texto) {
        // A null text counts as empty. Trimming makes a text of only spaces keep every product.
        String procurado = texto == null ? "" : semAcento(texto.toString().trim());
        List<Integer> posicoes = new ArrayList<>();
        for (int i = 0; i < produtos.size(); i++) {
            // A null product name is compared as the text "null".
            if (procurado.isEmpty() || semAcento(String.valueOf(produtos.get(i).getNome())).contains(procurado)) {
                posicoes.add(i);
            }
        }
        return posicoes;
    }

    static String semAcento(String texto) {
        // NFD splits an accented letter into its base letter and a combining mark, and dropping
        // \p{M} removes the mark: "Pão" becomes "pao". Locale.ROOT keeps lowercasing the same on
        // every device locale.
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Fills an item_cardapio row with the product; the price is left out when comPreco is false.
     */
    static void preencherProduto(View view, ItemCardapio produto, boolean comPreco) {
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        TextView lblNome = view.findViewById(R.id.lblNome);
        TextView lblDescricao = view.findViewById(R.id.lblDescricao);
        TextView lblPreco = view.findViewById(R.id.lblPreco);
        lblNome.setText(produto.getNome());
        lblNome.setTextColor(cores.getCorTitulos());
        lblDescricao.setText(produto.getDescricao());
        lblDescricao.setTextColor(cores.getCorSubtitulos());
        lblPreco.setText(formatarValor(produto.getPreco()));
        lblPreco.setTextColor(cores.getCorTextoDestaque());
        // Set on every call because rows are reused.
        lblPreco.setVisibility(comPreco ? View.VISIBLE : View.GONE);
    }

    /**
     * A value in reais, e.g. "R$ 110,00"; null counts as zero.
     */
    public static String formatarValor(Double valor) {
        // The pt-BR locale gives the "R$" symbol and a decimal comma: 110.0 becomes "R$ 110,00".
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor != null ? valor : 0D);
    }
}
