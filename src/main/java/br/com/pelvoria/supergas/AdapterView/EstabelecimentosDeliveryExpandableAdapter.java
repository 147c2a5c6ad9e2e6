/*
 * Shows delivery establishments as an expandable list. Each group row gives the name, the delivery
 * time and the delivery fee, and the group's children are its banner images, loaded by URL. Like
 * EstabelecimentosAdapter, it keeps the caller's full list and a copy of the shown rows, and every
 * group and child lookup goes through that copy. Searching reuses
 * EstabelecimentosAdapter.filtroPorNome, which refills the copy and then calls
 * notifyDataSetChanged.
 */
package br.com.pelvoria.supergas.AdapterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.GlideApp;
import br.com.pelvoria.supergas.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The delivery establishments (tabs "TELA_INICIAL" and "DELIVERY"): each group is an establishment
 * with its delivery time and fee, its children are the establishment's banners. Filtered by name
 * from the toolbar search.
 */
public class EstabelecimentosDeliveryExpandableAdapter extends BaseExpandableListAdapter implements Filterable {

    private Context context;
    private List<Estabelecimento> estabelecimentos;
    private final List<Estabelecimento> estabelecimentosFiltrados;
    private Filter filtro;

    public EstabelecimentosDeliveryExpandableAdapter(Context context, List<Estabelecimento> estabelecimentos) {
        this.context = context;
        this.estabelecimentos = estabelecimentos != null ? estabelecimentos : new ArrayList<>();
        this.estabelecimentosFiltrados = new ArrayList<>(this.estabelecimentos);
    }

    @Override
    public int getGroupCount() {
        return estabelecimentosFiltrados.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> banners = estabelecimentosFiltrados.get(groupPosition).getBanners();
        // An establishment with null banners reports no children. The list therefore never asks
        // getChild for it, which is why getChild can read the banner list without a null check.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Estabelecimento getGroup(int groupPosition) {
        return estabelecimentosFiltrados.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return estabelecimentosFiltrados.get(groupPosition).getBanners().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        Long id = estabelecimentosFiltrados.get(groupPosition).getId();
        // Ids come from the establishment when it has one, otherwise from the group position;
        // hasStableIds below reports these ids as stable.
        return id != null ? id : groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are their positions within the group, so the same ids repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_estabelecimento_delivery, parent, false);
        Estabelecimento estabelecimento = estabelecimentosFiltrados.get(groupPosition);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        TextView lblNome = view.findViewById(R.id.lblNome);
        TextView lblTempoEntrega = view.findViewById(R.id.lblTempoEntrega);
        TextView lblTaxaEntrega = view.findViewById(R.id.lblTaxaEntrega);

        lblNome.setText(estabelecimento.getNome());
        lblNome.setTextColor(cores.getCorTitulos());

        String tempo = estabelecimento.getTempoEntregaTexto();
        // An empty or missing time hides the label. The text is filled from the string resource
        // either way.
        lblTempoEntrega.setVisibility(Util.isNullOrEmpty(tempo) ? View.GONE : View.VISIBLE);
        lblTempoEntrega.setText(context.getString(R.string.estabelecimentos_tempo_entrega, tempo));
        lblTempoEntrega.setTextColor(cores.getCorSubtitulos());

        Double taxa = estabelecimento.getTaxaEntrega();
        // A null fee hides the label. A fee above zero is formatted with the pt-BR locale, so a
        // decimal conversion in the resource uses a comma (5.5 with %.2f gives 5,50). A fee of
        // zero or below shows the free-delivery text instead.
        lblTaxaEntrega.setVisibility(taxa == null ? View.GONE : View.VISIBLE);
        if (taxa != null) {
            lblTaxaEntrega.setText(taxa > 0
                    ? String.format(new Locale("pt", "BR"), context.getString(R.string.estabelecimentos_taxa_entrega), taxa)
                    : context.getString(R.string.estabelecimentos_entrega_gratis));
        }
        lblTaxaEntrega.setTextColor(cores.getCorTextoDestaque());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_estabelecimento_banner, parent, false);
        // The banner row's root is itself the ImageView, hence the cast. centerCrop fills the view
        // and cuts off whatever overflows.
        GlideApp.with(context).load(getChild(groupPosition, childPosition)).centerCrop().into((ImageView) view);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One filter for the adapter, so that the answers to fast typing arrive in order.
     */
    @Override
    public Filter getFilter() {
        // The filter is built once, so the answers to successive queries all update the same shown
        // list through the same callback.
        if (filtro == null) {
            filtro = EstabelecimentosAdapter.filtroPorNome(estabelecimentos, estabelecimentosFiltrados, this::notifyDataSetChanged);
        }
        return filtro;
    }
}
