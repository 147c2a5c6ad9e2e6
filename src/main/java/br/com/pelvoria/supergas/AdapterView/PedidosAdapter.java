/*
 * Renders the client's orders from a list held by reference, one row per order at its list
 * position. Each row shows the establishment, the date, the status, the total and a repeat button.
 * Row colours come from the app's colour set in ApplicationContext. The repeat button hands its
 * row's order to PedidosFragment.repetirPedido, so the fragment decides what repeating does.
 */
package br.com.pelvoria.supergas.AdapterView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.PedidosFragment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The client's orders, one row each in the list's order (PedidosFragment's row click reads the
 * same list by position). The row's button repeats the order through the fragment.
 */
public class PedidosAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final PedidosFragment pedidosFragment;
    private final List<Pedido> pedidos;

    public PedidosAdapter(FragmentActivity activity, PedidosFragment pedidosFragment, List<Pedido> pedidos) {
        this.activity = activity;
        this.pedidosFragment = pedidosFragment;
        this.pedidos = pedidos;
    }

    @Override
    public int getCount() {
        return pedidos.size();
    }

    @Override
    public Object getItem(int position) {
        return pedidos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_pedidos, parent, false);
        Pedido pedido = pedidos.get(position);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();

        TextView lblEstabelecimento = view.findViewById(R.id.lblEstabelecimento);
        // An order without an establishment shows an empty name.
        lblEstabelecimento.setText(pedido.getEstabelecimento() != null ? pedido.getEstabelecimento().getNome() : "");
        lblEstabelecimento.setTextColor(cores.getCorTitulos());

        TextView lblData = view.findViewById(R.id.lblData);
        // The pattern gives two-digit day and month, a four-digit year and 24-hour time. A missing
        // date leaves the label empty.
        lblData.setText(pedido.getDataRealizacao() != null
                ? new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR")).format(pedido.getDataRealizacao().getTime()) : "");
        lblData.setTextColor(cores.getCorSubtitulos());

        TextView lblStatus = view.findViewById(R.id.lblStatus);
        // A null status shows the "indefinido" string; otherwise Util maps the status to its
        // display text.
        lblStatus.setText(pedido.getStatus() != null ? Util.getStatusPedidoTexto(pedido.getStatus(), activity) : activity.getString(R.string.indefinido));
        lblStatus.setTextColor(cores.getCorTextoDestaque());

        TextView lblTotal = view.findViewById(R.id.lblTotal);
        // formatarValor treats a null total as zero, so the label then shows zero reais.
        lblTotal.setText(CardapioAdapter.formatarValor(pedido.getValorTotal()));
        lblTotal.setTextColor(cores.getCorTitulos());

        Button btnRepetir = view.findViewById(R.id.btnRepetir);
        btnRepetir.setTextColor(cores.getCorFonteBotoes());
        btnRepetir.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        // The listener is replaced on every bind and captures this row's order. A recycled button
        // therefore repeats the order it now shows, not the one it was first created for.
        btnRepetir.setOnClickListener(v -> pedidosFragment.repetirPedido(pedido));
        return view;
    }
}
