/*
 * Shows the signed-in client's saved credit cards, fetched by Request with this fragment; the
 * list, its adapter and its tap handler are only set up in obterCartoesSuccess, once the cards
 * arrive. Each row shows brand, number and expiry through EnderecosFragment.linhaExcluivel, whose
 * confirmed delete sends a request and then, through deletarCartaoCreditoSuccess, reloads the
 * whole list. The payment method reaches this screen through ApplicationContext, written in
 * newInstance, and is passed on to the card form. Tapping a card while ordering also copies that
 * method into ValidarTelefoneViewModel, before backClicked rebuilds FormaPagamentoFragment from
 * the cached menu.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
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
import br.com.pelvoria.supergas.model.CartaoCreditoCliente;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.viewmodel.ValidarTelefoneViewModel;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * The client's credit cards, loaded from the server, each with a delete action, and a button to
 * the card form. While ordering, a tap chooses the card for the order and returns to the payment
 * methods, and a client with no card goes straight to the card form.
 */
public class ListaCartaoCreditoFragment extends Fragment {

    /**
     * Filled and given its click handler only in obterCartoesSuccess, not when the view is built.
     */
    private ListView listCartoes;
    private TextView lblVazio;
    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;

    /**
     * Like CartaoCreditoFragment, the payment method travels through ApplicationContext.
     * isPedindo is handed back to FormaPagamentoFragment.
     */
    public static ListaCartaoCreditoFragment newInstance(FormaPagamento formaPagamento, boolean isPedindo) {
        // Written before the fragment exists, so it replaces any method stored earlier;
        // abrirFormulario and the card tap read it back.
        ApplicationContext.getInstance().setFormaPagamento(formaPagamento);
        Bundle args = new Bundle();
        args.putBoolean("isPedindo", isPedindo);
        ListaCartaoCreditoFragment fragment = new ListaCartaoCreditoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista_cartao_credito, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());
        ((TextView) view.findViewById(R.id.lblTitulo)).setTextColor(cores.getCorTitulos());
        listCartoes = view.findViewById(R.id.listCartoes);
        lblVazio = view.findViewById(R.id.lblVazio);
        lblVazio.setTextColor(cores.getCorSubtitulos());

        Button btnAdicionarCartao = view.findViewById(R.id.btnAdicionarCartao);
        btnAdicionarCartao.setTextColor(cores.getCorFonteBotoes());
        btnAdicionarCartao.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnAdicionarCartao.setOnClickListener(v -> abrirFormulario());

        // Runs on every view build, so returning to this screen fetches the cards again.
        obterCartoes();
        return view;
    }

    private void obterCartoes() {
        new Request().obterCartoesCliente(this, ApplicationContext.getInstance().getClienteFiel().getCliente()).execute();
    }

    public void obterCartoesSuccess(ArrayList<CartaoCreditoCliente> cartoes) {
        // An empty list while ordering skips straight to the card form; outside an order an empty
        // list shows lblVazio instead.
        if (cartoes.isEmpty() && isPedindo()) {
            abrirFormulario();
            return;
        }
        // Outside an order a tap does nothing.
        listCartoes.setOnItemClickListener((parent, view, position, id) -> {
            if (isPedindo()) {
                // The card goes onto the shared order, and the stored method is marked as chosen
                // so FormaPagamentoFragment shows it with the place-order button.
                onCardapioInterface.getPedido().setCartaoCredito(cartoes.get(position));
                ViewModelProviders.of(requireActivity()).get(ValidarTelefoneViewModel.class)
                        .setFormaPagamentoSelecionada(ApplicationContext.getInstance().getFormaPagamento());
                backClicked();
            }
        });
        listCartoes.setEmptyView(lblVazio);
        // Rows use item_cartao_credito, with the text placed in its lblTexto view.
        listCartoes.setAdapter(new ArrayAdapter<CartaoCreditoCliente>(getActivity(), R.layout.item_cartao_credito, R.id.lblTexto, cartoes) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                CartaoCreditoCliente cartao = getItem(position);
                // Row text is three lines: brand, then card number, then the expiry text built
                // from month and year.
                return EnderecosFragment.linhaExcluivel(ListaCartaoCreditoFragment.this, super.getView(position, convertView, parent),
                        cartao.getBandeira() + "\n" + cartao.getNumeroCartao() + "\n"
                                + getString(R.string.cartao_validade_item, cartao.getMesValidade(), cartao.getAnoValidade()),
                        R.string.cartao_excluir_pergunta,
                        (dialog, which) -> new Request().deletarCartaoCredito(ListaCartaoCreditoFragment.this, cartao, true).execute());
            }
        });
    }

    public void obterCartoesError(DTO dto) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), dto.getMensagem());
    }

    /**
     * Request always passes null, so the cards are loaded again.
     */
    public void deletarCartaoCreditoSuccess(CartaoCreditoCliente[] cartoes) {
        // The parameter is ignored; the list is always fetched again from the server.
        obterCartoes();
    }

    /**
     * Same place as CartaoCreditoFragment.backClicked: the payment methods of the menu.
     */
    public void backClicked() {
        // The methods come from the cached establishment's menu, not from a list kept here, and
        // isPedindo is passed on so an order in progress keeps its basket flow.
        FormaPagamentoFragment formaPagamentoFragment = FormaPagamentoFragment.newInstance(
                ApplicationContext.getInstance().getEstabelecimentoClassCache().getCardapio().getFormasPagamento(),
                isPedindo());
        onActivityInterface.getFragment(formaPagamentoFragment, false);
    }

    private void abrirFormulario() {
        // The form gets the method stored in ApplicationContext by newInstance.
        onActivityInterface.getFragment(CartaoCreditoFragment.newInstance(ApplicationContext.getInstance().getFormaPagamento()), false);
    }

    private boolean isPedindo() {
        // Missing arguments count as not ordering.
        return getArguments() != null && getArguments().getBoolean("isPedindo");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
