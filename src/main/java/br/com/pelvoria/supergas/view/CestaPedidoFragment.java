/*
 * Builds the basket screen around the activity's order. onCreateView takes the order from
 * OnCardapioInterface, or creates and registers one. It then refreshes the order's establishment,
 * client, items, delivery fee and table code from this fragment and the shared ViewModelMesa,
 * before filling the labels. atualizarValores recomputes and shows the total whenever the discount
 * changes. The coupon flows from btnAplicarCupom through Request.setCupom to the two coupon
 * responses, which set or clear the discount. Continuing opens the payment methods, and going back
 * rebuilds the menu from the cache.
 */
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
import androidx.lifecycle.ViewModelProviders;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.CupomDesconto;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.EstabelecimentoClassCache;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.viewmodel.ViewModelMesa;

import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * The basket: the items, subtotal, the establishment's delivery fee, a coupon checked by the
 * server, the delivery address or the table read by QR, and the total; continuing goes to the
 * payment methods of the menu. The order being built is the activity's (setPedido), so it is kept
 * on the way to payment and back; the server computes the final fee and discount when it is placed.
 */
public class CestaPedidoFragment extends Fragment {

    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;
    private Estabelecimento estabelecimento;
    private Cardapio cardapio;
    /**
     * The caller's list; onCreateView puts it into the order each time the view is created.
     */
    private List<ItemPedido> itens;
    /**
     * The order from onCardapioInterface.getPedido(), or a new one registered with setPedido;
     * every price, coupon and address change here is made on it.
     */
    private Pedido pedido;
    private TextView lblSubtotal;
    private TextView lblTaxaEntrega;
    private TextView lblDesconto;
    private TextView lblTotal;
    private EditText txtCupom;

    /**
     * The arguments are kept in fields, not in a Bundle.
     */
    public static CestaPedidoFragment newInstance(Estabelecimento estabelecimento, Cardapio cardapio, List<ItemPedido> itens) {
        CestaPedidoFragment fragment = new CestaPedidoFragment();
        fragment.estabelecimento = estabelecimento;
        fragment.cardapio = cardapio;
        fragment.itens = itens;
        return fragment;
    }

    /**
     * The basket of the establishment being ordered from (EstabelecimentoClassCache).
     */
    public static CestaPedidoFragment newInstance(List<ItemPedido> itens) {
        // Needs an existing EstabelecimentoClassCache; it takes the establishment and menu from
        // it.
        EstabelecimentoClassCache cache = ApplicationContext.getInstance().getEstabelecimentoClassCache();
        return newInstance(cache.getEstabelecimento(), cache.getCardapio(), itens);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cesta_pedido, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());
        Cliente cliente = ApplicationContext.getInstance().getClienteFiel().getCliente();
        pedido = onCardapioInterface.getPedido();
        if (pedido == null) {
            // A new order is delivered to one of the client's saved addresses until another is chosen.
            pedido = new Pedido();
            // Starting the discount at 0 lets atualizarValores subtract it before any coupon is
            // applied.
            pedido.setDesconto(0D);
            for (Endereco endereco : cliente.getEnderecos()) {
                // The first address whose ativo is not FALSE wins, and a null ativo counts as
                // active. For example, with addresses whose ativo is false, null and true, the
                // second one is chosen.
                if (pedido.getEndereco() == null && !Boolean.FALSE.equals(endereco.getAtivo())) {
                    pedido.setEndereco(endereco);
                }
            }
            onCardapioInterface.setPedido(pedido);
        }
        // These fields are overwritten each time the view is created, while a coupon code and
        // discount already in the order are kept.
        pedido.setEstabelecimento(estabelecimento);
        pedido.setCliente(cliente);
        pedido.setItens(itens);
        // A missing establishment or a null fee gives a fee of 0.
        pedido.setTaxaEntrega(estabelecimento != null && estabelecimento.getTaxaEntrega() != null ? estabelecimento.getTaxaEntrega() : 0D);
        ViewModelMesa viewModelMesa = ViewModelProviders.of(requireActivity()).get(ViewModelMesa.class);
        // When no table order is in progress, any earlier table code is cleared, so the order goes
        // back to delivery.
        pedido.setCodigoMesa(viewModelMesa.getPedindo() ? viewModelMesa.getCodigoMesa() : null);
        if (pedido.getCodigoMesa() != null) {
            // A table order goes to the table's address (ScannerPedidoMesaFragment.avancar), not a saved one,
            // and has no delivery fee.
            pedido.setEndereco(ApplicationContext.getInstance().getEnderecoPrincipal());
            pedido.setTaxaEntrega(0D);
        }

        TextView lblTitulo = view.findViewById(R.id.lblTitulo);
        lblTitulo.setText(estabelecimento != null ? estabelecimento.getNome() : getString(R.string.cesta_titulo));
        lblTitulo.setTextColor(cores.getCorTitulos());
        ProdutosEscolhidosFragment.mostrarItens(view.findViewById(R.id.layoutItens), pedido.getItens());
        txtCupom = view.findViewById(R.id.txtCupom);
        // Shows the coupon code already stored in the order, for example after coming back from
        // payment.
        txtCupom.setText(pedido.getCodigoCupom());
        TextView lblEndereco = view.findViewById(R.id.lblEndereco);
        lblEndereco.setTextColor(cores.getCorTitulos());
        Endereco endereco = pedido.getEndereco();
        // The table code takes priority, then the missing-address text, then the street and number
        // of the chosen address.
        lblEndereco.setText(pedido.getCodigoMesa() != null ? getString(R.string.cesta_mesa, pedido.getCodigoMesa())
                : endereco == null ? getString(R.string.cesta_sem_endereco)
                : getString(R.string.cesta_endereco, endereco.getLogradouro(), endereco.getNumero()));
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
        Button btnAlterarEndereco = view.findViewById(R.id.btnAlterarEndereco);
        Button btnPedirMesa = view.findViewById(R.id.btnPedirMesa);
        // All four buttons get the same colours and rounded background.
        for (Button botao : new Button[]{btnAplicarCupom, btnContinuar, btnAlterarEndereco, btnPedirMesa}) {
            botao.setTextColor(cores.getCorFonteBotoes());
            botao.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        }
        btnAplicarCupom.setOnClickListener(v -> {
            Util.dismissKeyboard(getActivity());
            // The trimmed code is stored in the order before the request, and setCupom receives
            // the whole order.
            pedido.setCodigoCupom(txtCupom.getText().toString().trim());
            new Request().setCupom(this, pedido).execute();
        });
        btnContinuar.setOnClickListener(v -> continuar());
        btnAlterarEndereco.setOnClickListener(v -> onActivityInterface.getFragment(
                EnderecosFragment.newInstanceEnderecoSet(cliente.getEnderecos(), true, true), false));
        // ScannerPedidoMesaFragment.avancar comes back to the basket while pedindo is set.
        btnPedirMesa.setOnClickListener(v -> {
            // The flag is set before the scanner opens, so the scanner knows a basket is waiting
            // for a table.
            viewModelMesa.setPedindo(true);
            onActivityInterface.abrirScannerMesa();
        });

        // First fill of the price labels with the values just set on the order.
        atualizarValores();
        return view;
    }

    private void atualizarValores() {
        double subtotal = ProdutosEscolhidosFragment.calcularTotal(pedido.getItens());
        // The total is subtotal plus fee minus discount, never below 0. For example, a subtotal of
        // 50, a fee of 5 and a discount of 60 give a total of 0 instead of -5.
        pedido.setValorTotal(Math.max(0, subtotal + pedido.getTaxaEntrega() - pedido.getDesconto()));
        lblSubtotal.setText(getString(R.string.cesta_subtotal, CardapioAdapter.formatarValor(subtotal)));
        lblTaxaEntrega.setText(getString(R.string.cesta_taxa_entrega, CardapioAdapter.formatarValor(pedido.getTaxaEntrega())));
        lblDesconto.setText(getString(R.string.cesta_desconto, CardapioAdapter.formatarValor(pedido.getDesconto())));
        // The discount line is shown only when a discount exists.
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
        // A fixed value takes priority over a percentage. With a subtotal of 80, a fixed value of
        // 100 gives 80 and 10 percent gives 8; when both are null the discount is 0.
        double desconto = cupomDesconto.getValorDesconto() != null
                ? Math.min(cupomDesconto.getValorDesconto(), subtotal)
                : subtotal * (cupomDesconto.getPercentualDesconto() != null ? cupomDesconto.getPercentualDesconto() : 0) / 100;
        // The order keeps the code returned by the server.
        pedido.setCodigoCupom(cupomDesconto.getCodigo());
        pedido.setDesconto(desconto);
        atualizarValores();
    }

    public void responseCupomDescontoError(DTO dto) {
        if (!isAdded()) {
            return;
        }
        // A rejected coupon clears the code and the discount, so an earlier valid coupon does not
        // stay applied after a failed attempt.
        pedido.setCodigoCupom(null);
        pedido.setDesconto(0D);
        atualizarValores();
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), dto.getMensagem());
    }

    private void continuar() {
        // An order with no items or a null list cannot continue to payment.
        if (Util.isNullOrEmpty(pedido.getItens())) {
            DialogSimples.mostrarMensagem(getActivity(), getString(R.string.ops), getString(R.string.cesta_vazia));
            return;
        }
        // The payment methods come from the menu passed to newInstance.
        FormaPagamentoFragment formaPagamentoFragment = FormaPagamentoFragment.newInstance(cardapio.getFormasPagamento(), true);
        onActivityInterface.getFragment(formaPagamentoFragment, false, false);
    }

    public void backClicked() {
        // Passing false makes the menu reuse the cached copy instead of asking the server again.
        onActivityInterface.getFragment(CardapioNovoFragment.newInstance(estabelecimento, false), false, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement both interfaces, the failure is only logged, and
            // any field not yet assigned stays null.
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
