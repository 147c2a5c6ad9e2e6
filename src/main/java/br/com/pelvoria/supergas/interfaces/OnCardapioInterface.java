package br.com.pelvoria.supergas.interfaces;

import br.com.pelvoria.supergas.model.ItemPedido;

import java.util.List;

/**
 * What the menu and basket screens ask of the main activity: the chosen products and the toolbar
 * menu (search and drawer icon).
 */
public interface OnCardapioInterface {

    List<ItemPedido> getProdutosSelecionados();

    void addProduto(ItemPedido produto);

    void limparTodosDadosPedido();

    void definirTipoMenu(String tipo, Object adapter);

    void limparMenu();

    void hiddeIconMenu();

    void showIconMenu();
}
