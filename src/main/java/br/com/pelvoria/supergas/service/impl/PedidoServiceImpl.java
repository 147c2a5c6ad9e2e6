/*
 * Contract for order storage: replacing or extending the list, reading the current order, and
 * lookup by id.
 */
package br.com.pelvoria.supergas.service.impl;

import br.com.pelvoria.supergas.model.Pedido;

import java.util.List;

public interface PedidoServiceImpl {
    void setList(List<Pedido> pedidos);

    void addPedido(Pedido pedido);

    Pedido getPedido();

    Pedido findById(Long id);

    List<Pedido> findAll();
}
