/*
 * Lists establishments by name and logo and narrows them with a name search. The adapter keeps the
 * caller's full list and a separate copy of the rows currently shown, and getCount, getItem,
 * getItemId and getView read only the copy. Its static filtroPorNome builds the name filter that
 * this adapter and the delivery expandable adapter both use. That filter matches against the full
 * list, replaces the contents of the shown list, then runs a callback that refreshes the view.
 */
package br.com.pelvoria.supergas.AdapterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.GlideApp;
import br.com.pelvoria.supergas.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The establishments where the stamp card can be used (tab "ONDE_USAR"), filtered by name from the
 * toolbar search.
 */
public class EstabelecimentosAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Estabelecimento> estabelecimentos;
    private final List<Estabelecimento> estabelecimentosFiltrados;
    private Filter filtro;

    public EstabelecimentosAdapter(Context context, List<Estabelecimento> estabelecimentos) {
        this.context = context;
        // A null list becomes empty, so the counts and the filter never see null. A non-null list
        // is kept by reference, so later changes to it reach the shown rows only through the next
        // filtering.
        this.estabelecimentos = estabelecimentos != null ? estabelecimentos : new ArrayList<>();
        this.estabelecimentosFiltrados = new ArrayList<>(this.estabelecimentos);
    }

    @Override
    public int getCount() {
        return estabelecimentosFiltrados.size();
    }

    @Override
    public Object getItem(int position) {
        return estabelecimentosFiltrados.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Establishments without an id fall back to their row position.
        Long id = estabelecimentosFiltrados.get(position).getId();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_estabelecimento, parent, false);
        Estabelecimento estabelecimento = estabelecimentosFiltrados.get(position);
        TextView lblNome = view.findViewById(R.id.lblNome);
        ImageView imgLogo = view.findViewById(R.id.imgLogo);

        lblNome.setText(estabelecimento.getNome());
        lblNome.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        // A reused row may still have a load of another establishment's logo pending.
        GlideApp.with(context).clear(imgLogo);
        // Without a logo URL the row shows the ic_shop drawable; with one, Glide loads it into the
        // same ImageView.
        if (Util.isNullOrEmpty(estabelecimento.getUrlLogo())) {
            imgLogo.setImageResource(R.drawable.ic_shop);
        } else {
            GlideApp.with(context).load(estabelecimento.getUrlLogo()).into(imgLogo);
        }
        return view;
    }

    /**
     * One filter for the adapter, so that the answers to fast typing arrive in order.
     */
    @Override
    public Filter getFilter() {
        if (filtro == null) {
            filtro = filtroPorNome(estabelecimentos, estabelecimentosFiltrados, this::notifyDataSetChanged);
        }
        return filtro;
    }

    /**
     * Puts into filtrados the establishments whose name contains the text, ignoring case and
     * accents (all of them for an empty text), then runs aoFiltrar.
     */
    static Filter filtroPorNome(List<Estabelecimento> estabelecimentos, List<Estabelecimento> filtrados, Runnable aoFiltrar) {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is trimmed and folded the same way as the names. For example, "  CAFÉ
                // " becomes "cafe" and matches both "Café Central" and "Cafeteria".
                String pesquisa = constraint == null ? "" : CardapioAdapter.semAcento(constraint.toString().trim());
                List<Estabelecimento> lista = new ArrayList<>();
                for (Estabelecimento estabelecimento : estabelecimentos) {
                    // Establishments without a name are kept only when the query is empty.
                    if (pesquisa.isEmpty() || (estabelecimento.getNome() != null
                            && CardapioAdapter.semAcento(estabelecimento.getNome()).contains(pesquisa))) {
                        lista.add(estabelecimento);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = lista;
                results.count = lista.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering runs on the filter's worker thread and only reads the full
                // list. publishResults runs on the main thread, so the shown list is replaced
                // there before the callback refreshes the list view.
                filtrados.clear();
                filtrados.addAll((List<Estabelecimento>) results.values);
                aoFiltrar.run();
            }
        };
    }
}
