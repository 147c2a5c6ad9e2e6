/*
 * Shows a past order through ProdutosEscolhidosFragment's shared layout and filler, with the
 * order's number, date and status as the subtitle. The orders list it was opened from is held only
 * so that back can hand it to a new PedidosFragment. The filler's single button serves either as
 * back or, for status 4 or 6, as the link to the rating.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * An older order's details: establishment, date, status, items and total. Back returns to the
 * orders list it was opened from; a ready order's button opens its rating.
 */
public class PedidoAnteriorFragment extends Fragment {

    private OnActivityInterface onActivityInterface;
    private Estabelecimento estabelecimento;
    /**
     * May be null or empty; backClicked then builds the list screen with newInstance(true)
     * instead.
     */
    private List<Pedido> pedidos;
    private Pedido pedido;

    public static PedidoAnteriorFragment newInstance(Estabelecimento estabelecimento, List<Pedido> pedidos, Pedido pedido) {
        PedidoAnteriorFragment fragment = new PedidoAnteriorFragment();
        fragment.estabelecimento = estabelecimento;
        fragment.pedidos = pedidos;
        fragment.pedido = pedido;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_produtos_escolhidos, container, false);
        // Formatted as day/month/year hours:minutes in a Brazilian Portuguese locale; an order
        // without a date gets an empty string in the subtitle.
        String data = pedido.getDataRealizacao() != null
                ? new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR")).format(pedido.getDataRealizacao().getTime()) : "";
        // A null status shows the undefined text, so Util's status mapping is never given null.
        String status = pedido.getStatus() != null ? Util.getStatusPedidoTexto(pedido.getStatus(), getContext()) : getString(R.string.indefinido);
        // A missing establishment gives an empty title. The total is the order's stored value, not
        // one summed from its items.
        Button btnVoltar = ProdutosEscolhidosFragment.preencherTela(view, estabelecimento != null ? estabelecimento.getNome() : "",
                getString(R.string.pedido_anterior_subtitulo, String.valueOf(pedido.getId()), data, status),
                pedido.getItens(), pedido.getValorTotal());
        btnVoltar.setText(getString(R.string.voltar));
        // This default is overwritten below when the order can be rated.
        btnVoltar.setOnClickListener(v -> backClicked());
        // A ready order (4 or 6) can be rated; back stays on the back key.
        if (Integer.valueOf(4).equals(pedido.getStatus()) || Integer.valueOf(6).equals(pedido.getStatus())) {
            btnVoltar.setText(getString(R.string.avaliar_pedido));
            btnVoltar.setOnClickListener(v -> onActivityInterface.getFragment(AvaliacaoPedidoFragment.newInstance(pedido), false, false));
        }
        return view;
    }

    public void backClicked() {
        // isNullOrEmpty covers both null and empty, so either case reloads the list rather than
        // passing an empty one.
        PedidosFragment pedidosFragment = Util.isNullOrEmpty(pedidos) ? PedidosFragment.newInstance(true) : PedidosFragment.newInstance(pedidos);
        onActivityInterface.getFragment(pedidosFragment, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A failed cast is only logged, and both navigation actions then have no interface to
            // call.
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
