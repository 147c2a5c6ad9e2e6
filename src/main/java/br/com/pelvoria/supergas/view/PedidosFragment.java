/*
 * Shows the signed-in client's order history in a list and lets them open an order or repeat it.
 * One factory stores a ready list in the ApplicationContext singleton, and the other sets a flag
 * telling onCreateView to fetch orders. Pull-to-refresh runs the same fetch, and both paths end in
 * responsePedidosSuccess, which either builds the adapter or switches to SemPedidoFragment.
 * Tapping an order picks a screen by the order's age. repetirPedido loads the establishment's menu
 * and refills the cart through OnCardapioInterface. Both host interfaces come from the activity in
 * onAttach, so every callback relies on onAttach having run first.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.pelvoria.supergas.AdapterView.PedidosAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteEstabelecimento;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.EstabelecimentoClassCache;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PedidosFragment extends Fragment {
    /**
     * Plain ListView of orders; it gets an adapter only when a non-empty list arrives.
     */
    private ListView listViewExpandable;
    /**
     * Both the success and the error response stop its spinner, so a pull ends either way while
     * the fragment is added.
     */
    private SwipeRefreshLayout swiperefreshPedidos;
    /**
     * Both interfaces are cast from the host context in onAttach; if a cast throws, the exception
     * is logged and the field stays null.
     */
    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;

    /**
     * The list travels through the ApplicationContext singleton, not the Bundle; the Bundle
     * carries only the flag, and onCreateView reads the list back from the singleton.
     */
    public static PedidosFragment newInstance(List<Pedido> pedidos) {
        Bundle args = new Bundle();
        args.putBoolean("setListPedidosResponse", true);
        ApplicationContext.getInstance().setPedidos(pedidos);
        PedidosFragment fragment = new PedidosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With true, onCreateView starts a server fetch; with false, neither flag is set and the list
     * stays empty until the user pulls to refresh.
     */
    public static PedidosFragment newInstance(boolean obterPedidos){
        Bundle args = new Bundle();
        args.putBoolean("isObterPedidos", obterPedidos);
        PedidosFragment fragment = new PedidosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pedidos, container, false);
        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());

        swiperefreshPedidos = view.findViewById(R.id.swiperefreshPedidos);
        // Pull-to-refresh reuses the same fetch as the initial load.
        swiperefreshPedidos.setOnRefreshListener(() -> obterPedidos());

        listViewExpandable = view.findViewById(R.id.listViewExpandable);
        listViewExpandable.setDivider(new ColorDrawable(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos()));
        // setDivider takes the divider height from the drawable, so the 1 px height has to be set
        // after it.
        listViewExpandable.setDividerHeight(1);

        Bundle args = getArguments();
        if(args != null) {
            boolean isObterPedidos = args.getBoolean("isObterPedidos");
            boolean setListPedidosResponse = args.getBoolean("setListPedidosResponse");
            // Read in both cases, but used only when the list flag is set.
            List<Pedido> pedidos = ApplicationContext.getInstance().getPedidos();
            // Bundle.getBoolean returns false for a missing key, and each factory sets only one
            // key, so at most one branch runs.
            if(isObterPedidos) {
                obterPedidos();
            }
            if(setListPedidosResponse) {
                responsePedidosSuccess(pedidos);
            }
        }
        return view;
    }

    /**
     * Registers both callbacks before execute, so the asynchronous result is routed to the success
     * or the error handler.
     */
    private void obterPedidos() {
        Cliente cliente = ApplicationContext.getInstance().getClienteFiel().getCliente();
        HttpRequest httpRequest = new Request().obterPedidos(getActivity(), cliente);
        httpRequest.onPostExecute(() -> {
            // On success getRetorno holds a Pedido array, copied into an ArrayList so the list is
            // not the fixed-size view that Arrays.asList returns.
            Pedido[] pedidos = (Pedido[]) httpRequest.getRetorno();
            ArrayList<Pedido> listPedidos = new ArrayList<>(Arrays.asList(pedidos));
            responsePedidosSuccess(listPedidos);
        });
        // On error getRetorno holds a DTO whose message the error dialog shows.
        httpRequest.onError(() -> responsePedidosError((DTO) httpRequest.getRetorno()));
        httpRequest.execute();
    }

    /**
     * Both the cached-list path and the fetch path end here; the isAdded check drops results that
     * arrive after the fragment has left its activity, when getActivity would return null.
     */
    private void responsePedidosSuccess(List<Pedido> pedidos) {
        if (!isAdded()) {
            return;
        }
        if(swiperefreshPedidos != null){
            swiperefreshPedidos.setRefreshing(false);
        }
        // A null or empty list replaces this screen with SemPedidoFragment instead of showing an
        // empty list.
        if(pedidos != null && !pedidos.isEmpty()){
            PedidosAdapter pedidosAdapter = new PedidosAdapter(getActivity(), this, pedidos);
            listViewExpandable.setAdapter(pedidosAdapter);
            listViewExpandable.requestLayout();
            listViewExpandable.setOnItemClickListener((parent, view, position, id) -> {
                // The listener uses position directly as an index into the same list handed to the
                // adapter.
                Pedido pedidoCliente = pedidos.get(position);
                if(pedidoCliente.getDataRealizacao() != null){
                    Date dataAtual = Calendar.getInstance().getTime();
                    Date dataPedido = pedidoCliente.getDataRealizacao().getTime();
                    long dataEmMilissegundos = dataAtual.getTime() - dataPedido.getTime();
                    // Whole hours, truncated: an order from 6 h 59 min ago gives 6 and still
                    // counts as recent, while 7 h gives 7. A date in the future gives a negative
                    // count, which also counts as recent.
                    int horasTotal = (int) (dataEmMilissegundos / (60 * 60 * 1000L));
                    // Orders placed up to 6 hours ago open the status screen
                    if(horasTotal <= 6) {
                        SituacaoPedidoFragment situacaoPedidoFragment = SituacaoPedidoFragment.newInstance(true, pedidoCliente, pedidos, pedidoCliente);
                        onActivityInterface.getFragment(situacaoPedidoFragment, false, false);
                    }
                    else {
                        PedidoAnteriorFragment pedidoAnteriorFragment = PedidoAnteriorFragment.newInstance(pedidoCliente.getEstabelecimento(), pedidos, pedidoCliente);
                        onActivityInterface.getFragment(pedidoAnteriorFragment, false, false);
                    }
                } else {
                    // An order without a date is treated as past and opens the same screen as an
                    // old order.
                    PedidoAnteriorFragment pedidoAnteriorFragment = PedidoAnteriorFragment.newInstance(pedidoCliente.getEstabelecimento(), pedidos, pedidoCliente);
                    onActivityInterface.getFragment(pedidoAnteriorFragment, false, false);
                }
            });
        } else {
            onActivityInterface.getFragment(new SemPedidoFragment(), true);
        }
    }

    /**
     * Builds the client and establishment pair that the menu request needs, then fetches that
     * establishment's full menu; the callbacks keep the order so it can be matched against that
     * menu.
     */
    public void repetirPedido(Pedido pedido) {
        ClienteEstabelecimento clienteEstabelecimento = new ClienteEstabelecimento();
        clienteEstabelecimento.setIdCliente(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
        clienteEstabelecimento.setIdEstabelecimento(pedido.getEstabelecimento().getId());
        HttpRequest httpRequest = new Request().obterCardapioCompletoNovoTeste(this, clienteEstabelecimento, true);
        httpRequest.onPostExecute(() -> responseCardapioSuccess(pedido, (Cardapio) httpRequest.getRetorno()));
        httpRequest.onError(() -> responseCardapioError((DTO) httpRequest.getRetorno()));
        httpRequest.execute();
    }

    /**
     * Has three outcomes. A menu with categories and at least one matching item refills the cart
     * and opens ProdutosEscolhidosFragment. A menu with no match offers a new order. A missing
     * menu, or one with no categories, shows a single OK dialog.
     */
    private void responseCardapioSuccess(Pedido pedido, Cardapio cardapio) {
        if (!isAdded()) {
            return;
        }
        if(cardapio != null && cardapio.getCategorias() != null && cardapio.getCategorias().size() > 0){
            // Util.repetirPedido matches the old order against the fresh menu; a null or empty
            // result leads to the dialog below.
            List<ItemPedido> itemPedidos = Util.repetirPedido(pedido, cardapio);
            if(itemPedidos != null && itemPedidos.size() > 0) {
                // The cart is cleared first and then filled only from the matched items.
                onCardapioInterface.limparTodosDadosPedido();
                List<Estabelecimento> estabelecimentos = ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos();
                EstabelecimentoClassCache estabelecimentoClassCache = new EstabelecimentoClassCache();
                estabelecimentoClassCache.setCardapio(cardapio);
                // The client's own Estabelecimento instance is preferred over the one embedded in
                // the order, which the cache keeps when the list doesn't contain it.
                if(estabelecimentos.contains(pedido.getEstabelecimento())){
                    int index = estabelecimentos.indexOf(pedido.getEstabelecimento());
                    estabelecimentoClassCache.setEstabelecimento(estabelecimentos.get(index));
                } else {
                    estabelecimentoClassCache.setEstabelecimento(pedido.getEstabelecimento());
                }
                ApplicationContext.getInstance().setEstabelecimentoClassCache(estabelecimentoClassCache);
                for(ItemPedido itemPedido : itemPedidos) {
                    onCardapioInterface.addProduto(itemPedido);
                }
                // The next screen gets the cart contents read back from the interface, which are
                // the items just added.
                ProdutosEscolhidosFragment produtosEscolhidosFragment = ProdutosEscolhidosFragment.newInstance(estabelecimentoClassCache.getEstabelecimento(), cardapio, onCardapioInterface.getProdutosSelecionados());
                onActivityInterface.getFragment(produtosEscolhidosFragment, false, false);
            } else {
                DialogSimples dialogSimples = new DialogSimples();
                dialogSimples.setTitle(getString(R.string.ops));
                dialogSimples.setMessage(getString(R.string.cardapio_alterado));
                dialogSimples.setExibirCancelar(true);
                dialogSimples.setBtConfirmar(getString(R.string.novo_pedido));
                dialogSimples.setBtCancelar(getString(R.string.fechar));
                // Confirming clears the cart and opens the menu of the order's establishment,
                // preferring the client's own instance in the same way as the branch above.
                dialogSimples.setAcaoConfirmar((dialog, which) -> {
                    onCardapioInterface.limparTodosDadosPedido();
                    List<Estabelecimento> estabelecimentos = ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos();
                    EstabelecimentoClassCache estabelecimentoClassCache = new EstabelecimentoClassCache();
                    estabelecimentoClassCache.setCardapio(cardapio);
                    if(estabelecimentos.contains(pedido.getEstabelecimento())){
                        int index = estabelecimentos.indexOf(pedido.getEstabelecimento());
                        estabelecimentoClassCache.setEstabelecimento(estabelecimentos.get(index));
                    }
                    // A new cache has no establishment unless the lines above set one, so this
                    // falls back to the one embedded in the order.
                    Estabelecimento estabelecimento = estabelecimentoClassCache.getEstabelecimento() != null ? estabelecimentoClassCache.getEstabelecimento() : pedido.getEstabelecimento();
                    CardapioNovoFragment cardapioNovoFragment = CardapioNovoFragment.newInstance(estabelecimento, true);
                    onActivityInterface.getFragment(cardapioNovoFragment, false, false);
                });
                dialogSimples.show(getActivity().getSupportFragmentManager());
            }
        } else {
            DialogSimples dialogSimples = new DialogSimples();
            dialogSimples.setTitle(getString(R.string.cardapio));
            dialogSimples.setMessage(getString(R.string.cardapio_alterado));
            dialogSimples.setExibirCancelar(false);
            dialogSimples.setBtConfirmar(getString(R.string.ok));
            dialogSimples.show(getActivity().getSupportFragmentManager());
        }
    }

    private void responseCardapioError(DTO dto) {
        if (!isAdded()) {
            return;
        }
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(getString(R.string.algo_errado));
        dialogSimples.setMessage(dto.getMensagem());
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(getString(R.string.fechar));
        dialogSimples.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Same dialog as the menu error, but it also stops the refresh spinner, so a failed pull does
     * not keep spinning.
     */
    private void responsePedidosError(DTO dto) {
        if (!isAdded()) {
            return;
        }
        if(swiperefreshPedidos != null){
            swiperefreshPedidos.setRefreshing(false);
        }
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(getString(R.string.algo_errado));
        dialogSimples.setMessage(dto.getMensagem());
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(getString(R.string.fechar));
        dialogSimples.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Back from this screen switches to the tab keyed TELA_INICIAL.
     */
    public void backClicked() {
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    @Override
    public void onAttach(@NotNull Context context) {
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
