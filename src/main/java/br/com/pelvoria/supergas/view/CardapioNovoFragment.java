/*
 * Loads and lists an establishment's menu and leads to a product or to the basket. onCreateView
 * uses the cached menu when the arguments allow it; otherwise it asks the server, and both paths
 * end in responseCardapioSuccess. That method falls back to SemCardapioFragment when there are no
 * categories, resets the order data when the establishment differs from the cached one, stores the
 * menu in the cache and fills the list. The activity, reached through OnActivityInterface and
 * OnCardapioInterface, keeps the selected products that drive the basket button.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.ClienteEstabelecimento;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.EstabelecimentoClassCache;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * An establishment's menu. A product opens its options, or its confirmation when it has none; the
 * basket button shows once the basket has products. The menu is kept in ApplicationContext's
 * EstabelecimentoClassCache for the screens of the order.
 */
public class CardapioNovoFragment extends Fragment {

    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;
    /**
     * Set only by newInstance and not saved in the arguments, so a fragment built any other way
     * sees null and shows SemCardapioFragment.
     */
    private Estabelecimento estabelecimento;
    /**
     * Set when a menu is shown; abrirCesta passes it to the basket, whose payment step reads its
     * payment methods.
     */
    private Cardapio cardapio;
    private ListView listCardapio;
    private Button btnCesta;

    /**
     * obterCardapio true loads the menu from the server; false shows the one kept in the cache
     * (coming back from a product), or loads it when there is none.
     */
    public static CardapioNovoFragment newInstance(Estabelecimento estabelecimento, boolean obterCardapio) {
        Bundle args = new Bundle();
        args.putBoolean("obterCardapio", obterCardapio);
        CardapioNovoFragment fragment = new CardapioNovoFragment();
        fragment.estabelecimento = estabelecimento;
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cardapio_novo, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundCardapio());

        TextView lblEstabelecimento = view.findViewById(R.id.lblEstabelecimento);
        lblEstabelecimento.setTextColor(cores.getCorTitulos());
        listCardapio = view.findViewById(R.id.listCardapio);
        // The clicked row's item is cast to ItemCardapio, so the adapter must return ItemCardapio
        // from getItemAtPosition.
        listCardapio.setOnItemClickListener((parent, v, position, id) -> abrirProduto((ItemCardapio) parent.getItemAtPosition(position)));
        btnCesta = view.findViewById(R.id.btnCesta);
        btnCesta.setTextColor(cores.getCorFonteBotoes());
        btnCesta.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnCesta.setOnClickListener(v -> abrirCesta());

        // With no establishment there is no menu to load, so the fallback screen replaces this one
        // and the title and request are skipped.
        if (estabelecimento == null) {
            onActivityInterface.getFragment(new SemCardapioFragment(), true);
            return view;
        }
        lblEstabelecimento.setText(estabelecimento.getNome());

        EstabelecimentoClassCache cache = ApplicationContext.getInstance().getEstabelecimentoClassCache();
        // The cache is used only when the flag is false and the cache and its menu both exist; in
        // every other case the menu is requested.
        if (!getArguments().getBoolean("obterCardapio") && cache != null && cache.getCardapio() != null) {
            responseCardapioSuccess(cache.getCardapio());
        } else {
            ClienteEstabelecimento clienteEstabelecimento = new ClienteEstabelecimento();
            // The request identifies the pair of client and establishment by their ids.
            clienteEstabelecimento.setIdCliente(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
            clienteEstabelecimento.setIdEstabelecimento(estabelecimento.getId());
            new Request().obterCardapioCompletoNovoTeste(this, clienteEstabelecimento, true).execute();
        }
        return view;
    }

    /**
     * A menu of another establishment than the cached one starts a new basket.
     */
    public void responseCardapioSuccess(Cardapio cardapio) {
        // A null menu and a menu with no categories are treated the same: the fallback screen
        // replaces this one.
        if (cardapio == null || Util.isNullOrEmpty(cardapio.getCategorias())) {
            onActivityInterface.getFragment(new SemCardapioFragment(), true);
            return;
        }
        EstabelecimentoClassCache cache = ApplicationContext.getInstance().getEstabelecimentoClassCache();
        // The cache belongs to one establishment. A missing cache, or one for another
        // establishment, is replaced, and the order data is cleared first, so a basket from one
        // establishment never continues into another.
        if (cache == null || !estabelecimento.equals(cache.getEstabelecimento())) {
            onCardapioInterface.limparTodosDadosPedido();
            cache = new EstabelecimentoClassCache();
            cache.setEstabelecimento(estabelecimento);
            ApplicationContext.getInstance().setEstabelecimentoClassCache(cache);
        }
        // The menu is stored even when the cache was kept, so later screens and a return with
        // obterCardapio false see the latest copy.
        cache.setCardapio(cardapio);
        this.cardapio = cardapio;

        CardapioAdapter adapter = new CardapioAdapter(getActivity(), cardapio);
        listCardapio.setAdapter(adapter);
        // The activity gets the menu type and the adapter.
        onCardapioInterface.definirTipoMenu("CARDAPIO", adapter);

        List<ItemPedido> itens = onCardapioInterface.getProdutosSelecionados();
        // The button text uses itens.size(), the number of ItemPedido entries, and the basket
        // total from ProdutosEscolhidosFragment.calcularTotal.
        if (!Util.isNullOrEmpty(itens)) {
            btnCesta.setText(getString(R.string.cardapio_ver_cesta, itens.size(),
                    CardapioAdapter.formatarValor(ProdutosEscolhidosFragment.calcularTotal(itens))));
            // The button is only ever made visible here; with an empty basket it keeps the
            // layout's visibility.
            btnCesta.setVisibility(View.VISIBLE);
        }
    }

    public void responseCardapioError(DTO dto) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), dto.getMensagem());
    }

    private void abrirProduto(ItemCardapio produto) {
        // A product with no options goes straight to confirmation with an empty choice list;
        // otherwise the options screen comes first.
        Fragment fragment = Util.isNullOrEmpty(produto.getOpcoes())
                ? ConfirmarProdutoFragment.newInstance(estabelecimento, produto, new ArrayList<>())
                : OpcoesFragment.newInstance(estabelecimento, produto);
        onActivityInterface.getFragment(fragment, false, false);
    }

    private void abrirCesta() {
        // The basket receives the establishment, the menu shown here and the activity's current
        // selected products.
        CestaPedidoFragment cestaPedidoFragment = CestaPedidoFragment.newInstance(estabelecimento, cardapio, onCardapioInterface.getProdutosSelecionados());
        onActivityInterface.getFragment(cestaPedidoFragment, false, false);
    }

    public void backClicked() {
        // Back from the menu goes to the home tab, not to the previous screen.
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
            // Both casts share one try, so if the first cast fails the second is never attempted
            // and both fields stay null.
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
