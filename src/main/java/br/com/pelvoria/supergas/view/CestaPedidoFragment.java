package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.CupomDesconto;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * The basket: the items, subtotal, the establishment's delivery fee, a coupon checked by the
 * server and the total; continuing goes to the payment methods of the menu. The order being built
 * is this screen's Pedido; the server computes the final fee and discount when it is placed.
 */
public class CestaPedidoFragment extends Fragment {

    private OnActivityInterface onActivityInterface;
    private Estabelecimento estabelecimento;
    private Cardapio cardapio;
    private final Pedido pedido = new Pedido();
    private TextView lblSubtotal;
    private TextView lblTaxaEntrega;
    private TextView lblDesconto;
    private TextView lblTotal;
    private EditText txtCupom;

    public static CestaPedidoFragment newInstance(Estabelecimento estabelecimento, Cardapio cardapio, List<ItemPedido> itens) {
        CestaPedidoFragment fragment = new CestaPedidoFragment();
        fragment.estabelecimento = estabelecimento;
        fragment.cardapio = cardapio;
        fragment.pedido.setEstabelecimento(estabelecimento);
        fragment.pedido.setCliente(ApplicationContext.getInstance().getClienteFiel().getCliente());
        fragment.pedido.setItens(itens);
        fragment.pedido.setTaxaEntrega(estabelecimento != null && estabelecimento.getTaxaEntrega() != null ? estabelecimento.getTaxaEntrega() : 0D);
        fragment.pedido.setDesconto(0D);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cesta_pedido, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        lblTitulo.setText(estabelecimento != null ? estabelecimento.getNome() : getString(R.string.cesta_titulo));
        lblTitulo.setTextColor(cores.getCorTitulos());
        ProdutosEscolhidosFragment.mostrarItens(view.findViewById(R.id.layoutItens), pedido.getItens());
        txtCupom = view.findViewById(R.id.txtCupom);
        lblSubtotal = view.findViewById(R.id.lblSubtotal);
        lblTaxaEntrega = view.findViewById(R.id.lblTaxaEntrega);
        lblDesconto = view.findViewById(R.id.lblDesconto);
        lblTotal = view.findViewById(R.id.lblTotal);
        for (TextView label : new TextView[]{lblSubtotal, lblTaxaEntrega, lblDesconto}) {
            label.setTextColor(cores.getCorSubtitulos());
        }
        lblTotal.setTextColor(cores.getCorTextoDestaque());

        Button btnAplicarCupom = view.findViewById(R.id.btnAplicarCupom);
        Button btnContinuar = view.findViewById(R.id.btnContinuar);
        for (Button botao : new Button[]{btnAplicarCupom, btnContinuar}) {
            botao.setTextColor(cores.getCorFonteBotoes());
            botao.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        }
        btnAplicarCupom.setOnClickListener(v -> {
            Util.dismissKeyboard(getActivity());
            pedido.setCodigoCupom(txtCupom.getText().toString().trim());
            new Request().setCupom(this, pedido).execute();
        });
        btnContinuar.setOnClickListener(v -> continuar());

        atualizarValores();
        return view;
    }

    private void atualizarValores() {
        double subtotal = ProdutosEscolhidosFragment.calcularTotal(pedido.getItens());
        pedido.setValorTotal(Math.max(0, subtotal + pedido.getTaxaEntrega() - pedido.getDesconto()));
        lblSubtotal.setText(getString(R.string.cesta_subtotal, CardapioAdapter.formatarValor(subtotal)));
        lblTaxaEntrega.setText(getString(R.string.cesta_taxa_entrega, CardapioAdapter.formatarValor(pedido.getTaxaEntrega())));
        lblDesconto.setText(getString(R.string.cesta_desconto, CardapioAdapter.formatarValor(pedido.getDesconto())));
        lblDesconto.setVisibility(pedido.getDesconto() > 0 ? View.VISIBLE : View.GONE);
        lblTotal.setText(getString(R.string.cesta_total, CardapioAdapter.formatarValor(pedido.getValorTotal())));
    }

    /**
     * A fixed value is limited to the subtotal; otherwise the percentage applies to the subtotal.
     */
    public void responseCupomDescontoSuccess(CupomDesconto cupomDesconto) {
        // setCupom shows no loading dialog, so the user may have left this screen meanwhile.
        if (!isAdded()) {
            return;
        }
        double subtotal = ProdutosEscolhidosFragment.calcularTotal(pedido.getItens());
        double desconto = cupomDesconto.getValorDesconto() != null
                ? Math.min(cupomDesconto.getValorDesconto(), subtotal)
                : subtotal * (cupomDesconto.getPercentualDesconto() != null ? cupomDesconto.getPercentualDesconto() : 0) / 100;
        pedido.setCodigoCupom(cupomDesconto.getCodigo());
        pedido.setDesconto(desconto);
        atualizarValores();
    }

    public void responseCupomDescontoError(DTO dto) {
        if (!isAdded()) {
            return;
        }
        pedido.setCodigoCupom(null);
        pedido.setDesconto(0D);
        atualizarValores();
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), dto.getMensagem());
    }

    private void continuar() {
        if (Util.isNullOrEmpty(pedido.getItens())) {
            DialogSimples.mostrarMensagem(getActivity(), getString(R.string.ops), getString(R.string.cesta_vazia));
            return;
        }
        FormaPagamentoFragment formaPagamentoFragment = FormaPagamentoFragment.newInstance(cardapio.getFormasPagamento(), true);
        onActivityInterface.getFragment(formaPagamentoFragment, false, false);
    }

    public void backClicked() {
        onActivityInterface.getFragment(CardapioNovoFragment.newInstance(estabelecimento, false), false, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
