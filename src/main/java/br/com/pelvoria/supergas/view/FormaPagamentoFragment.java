/*
 * Lists the payment methods it was given and records the user's choice. A method of type
 * CARTAO_CREDITO_ONLINE opens the card list, which reports the choice back through the shared
 * ValidarTelefoneViewModel; any other method is stored at once in ApplicationContext and in that
 * view model. The view model is scoped to the activity, so a choice survives leaving this screen
 * and is shown again when the view is rebuilt. While ordering (the isPedindo argument), a shown
 * choice brings up the place-order button, and fazerPedido sends the order, then opens its status
 * screen and starts PedidoService. backClicked uses the same flag to pick the previous screen.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.services.PedidoService;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.viewmodel.ValidarTelefoneViewModel;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the establishment's payment methods. The online credit card goes on to the client's cards
 * (or the card form); any other method (paid on delivery, such as cash) is stored in
 * ApplicationContext as the order's choice and shown on the screen. While ordering, a chosen
 * method (kept in ValidarTelefoneViewModel) offers placing the order.
 */
public class FormaPagamentoFragment extends Fragment {

    /**
     * Payment type that needs a saved card, so it is not chosen directly on this screen.
     */
    private static final String TIPO_CARTAO_CREDITO_ONLINE = "CARTAO_CREDITO_ONLINE";

    /**
     * Held in a field rather than in the arguments Bundle; starts empty so a null list gives a
     * screen with no methods instead of a null adapter list.
     */
    private List<FormaPagamento> formasPagamento = new ArrayList<>();
    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;
    /**
     * Shared with ListaCartaoCreditoFragment, which marks the method as chosen here after a card
     * is tapped during an order.
     */
    private ValidarTelefoneViewModel validarTelefoneViewModel;
    private TextView lblFormaEscolhida;
    private Button btnFazerPedido;

    /**
     * isPedindo: the screen belongs to an order being placed, so back returns to the basket.
     */
    public static FormaPagamentoFragment newInstance(List<FormaPagamento> formasPagamento, boolean isPedindo) {
        Bundle args = new Bundle();
        args.putBoolean("isPedindo", isPedindo);
        FormaPagamentoFragment fragment = new FormaPagamentoFragment();
        // A null list leaves the empty default in place.
        if (formasPagamento != null) {
            fragment.formasPagamento = formasPagamento;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forma_pagamento, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());
        ((TextView) view.findViewById(R.id.lblTitulo)).setTextColor(cores.getCorTitulos());
        lblFormaEscolhida = view.findViewById(R.id.lblFormaEscolhida);
        lblFormaEscolhida.setTextColor(cores.getCorTextoDestaque());
        btnFazerPedido = view.findViewById(R.id.btnFazerPedido);
        btnFazerPedido.setTextColor(cores.getCorFonteBotoes());
        btnFazerPedido.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnFazerPedido.setOnClickListener(v -> fazerPedido());
        // Scoped to requireActivity(), so this returns the same instance that other fragments of
        // the activity read and write.
        validarTelefoneViewModel = ViewModelProviders.of(requireActivity()).get(ValidarTelefoneViewModel.class);
        // A method chosen earlier, here or on the card list, restores the label and, while
        // ordering, the button.
        if (validarTelefoneViewModel.getFormaPagamentoSelecionada() != null) {
            mostrarEscolha(validarTelefoneViewModel.getFormaPagamentoSelecionada());
        }

        ListView listFormasPagamento = view.findViewById(R.id.listFormasPagamento);
        // The row is the TextView of simple_list_item_1, and its text is replaced with getNome
        // instead of the item's toString.
        listFormasPagamento.setAdapter(new ArrayAdapter<FormaPagamento>(getActivity(), android.R.layout.simple_list_item_1, formasPagamento) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView linha = (TextView) super.getView(position, convertView, parent);
                linha.setText(getItem(position).getNome());
                linha.setTextColor(cores.getCorTitulos());
                return linha;
            }
        });
        listFormasPagamento.setOnItemClickListener((parent, view1, position, id) -> {
            // The position indexes formasPagamento directly, the same list the adapter was built
            // on.
            FormaPagamento formaPagamento = formasPagamento.get(position);
            // Nothing is chosen yet for a card; the card list's newInstance stores this method in
            // ApplicationContext, and the choice comes back when a card is tapped.
            if (TIPO_CARTAO_CREDITO_ONLINE.equals(formaPagamento.getTipo())) {
                onActivityInterface.getFragment(ListaCartaoCreditoFragment.newInstance(formaPagamento, isPedindo()), false);
            } else {
                // Stored in both places: fazerPedido reads the view model, while the card screens
                // read ApplicationContext.
                ApplicationContext.getInstance().setFormaPagamento(formaPagamento);
                validarTelefoneViewModel.setFormaPagamentoSelecionada(formaPagamento);
                mostrarEscolha(formaPagamento);
            }
        });

        return view;
    }

    private void mostrarEscolha(FormaPagamento formaPagamento) {
        lblFormaEscolhida.setText(getString(R.string.forma_pagamento_escolhida, formaPagamento.getNome()));
        lblFormaEscolhida.setVisibility(View.VISIBLE);
        // Outside an order only the label shows; the button stays hidden.
        btnFazerPedido.setVisibility(isPedindo() ? View.VISIBLE : View.GONE);
    }

    /**
     * A client with no phone on record validates one first, and comes back here with the chosen
     * method. The placed order opens its status screen and is followed by services.PedidoService.
     */
    private void fazerPedido() {
        // Without a phone the order is not touched and nothing is sent; the choice stays in the
        // view model for the return.
        if (Util.isNullOrEmpty(ApplicationContext.getInstance().getClienteFiel().getCliente().getTelefone())) {
            onActivityInterface.getFragment(new ValidarTelefoneFragment(), false);
            return;
        }
        Pedido pedido = onCardapioInterface.getPedido();
        // The method comes from the view model; for a card, ListaCartaoCreditoFragment has already
        // set the card on this same Pedido object.
        pedido.setFormaPagamento(validarTelefoneViewModel.getFormaPagamentoSelecionada());
        // Both callbacks are attached before execute so neither outcome is missed.
        HttpRequest request = new Request().cadastrarPedido(requireActivity(), pedido);
        request.onPostExecute(() -> {
            // On success the reply is read as the created Pedido, whose id is passed to the
            // service.
            Pedido realizado = (Pedido) request.getRetorno();
            // Cleared so the next order starts with no method chosen and the button hidden.
            validarTelefoneViewModel.setFormaPagamentoSelecionada(null);
            onActivityInterface.getFragment(SituacaoPedidoFragment.newInstanceAtualizarStatus(true, realizado), false, false);
            // The service gets only the order id, under the extra "pedido".
            requireActivity().startService(new Intent(requireActivity(), PedidoService.class).putExtra("pedido", realizado.getId()));
        });
        // On error the reply is read as a DTO and its message is shown in a dialog.
        request.onError(() -> DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado),
                ((DTO) request.getRetorno()).getMensagem()));
        request.execute();
    }

    private boolean isPedindo() {
        // Missing arguments count as not ordering.
        return getArguments() != null && getArguments().getBoolean("isPedindo");
    }

    public void backClicked() {
        // While ordering, the basket is rebuilt from the products still selected; otherwise back
        // goes to the home tab.
        if (isPedindo()) {
            onActivityInterface.getFragment(CestaPedidoFragment.newInstance(onCardapioInterface.getProdutosSelecionados()), false);
        } else {
            onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the first cast fails the second is not tried, so both interfaces stay null and taps
        // or back then throw.
        try {
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
