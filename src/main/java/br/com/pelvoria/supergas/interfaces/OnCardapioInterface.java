package br.com.pelvoria.supergas.interfaces;

import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Pedido;

import java.util.List;

/**
 * What the menu and basket screens ask of the main activity: the chosen products, the order being
 * built and the toolbar menu (search and drawer icon).
 */
public interface OnCardapioInterface {

    List<ItemPedido> getProdutosSelecionados();

    void addProduto(ItemPedido produto);

    /**
     * Clears both the selected products and the order being built.
     */
    void limparTodosDadosPedido();

    Pedido getPedido();

    void setPedido(Pedido pedido);

    /**
     * adapter is an Object, so any adapter type can be passed; tipo selects the menu.
     */
    void definirTipoMenu(String tipo, Object adapter);

    void limparMenu();

    void hiddeIconMenu();

    void showIconMenu();
}
