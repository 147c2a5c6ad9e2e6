/*
 * Keeps the order list and the current order in the ApplicationContext singleton, so every
 * instance shares them. Lookups and additions work on that stored list in place, and setList
 * replaces it.
 */
package br.com.pelvoria.supergas.service;

import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.service.impl.PedidoServiceImpl;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import java.util.List;

public class PedidoService implements PedidoServiceImpl {
    @Override
    public Pedido findById(Long id) {
        // A null or empty list gives null, the same as an id that matches no order; the first
        // match wins.
        if (ApplicationContext.getInstance().getPedidos() != null && ApplicationContext.getInstance().getPedidos().size() > 0) {
            for (Pedido pedido : ApplicationContext.getInstance().getPedidos()) {
                if (pedido.getId().equals(id)) {
                    return pedido;
                }
            }
        }
        return null;
    }

    @Override
    public List<Pedido> findAll() {
        return ApplicationContext.getInstance().getPedidos();
    }

    @Override
    public void setList(List<Pedido> pedidos) {
        ApplicationContext.getInstance().setPedidos(pedidos);
    }

    @Override
    public void addPedido(Pedido pedido) {
        // Until setList has stored a list, the added order is not kept anywhere.
        if (ApplicationContext.getInstance().getPedidos() != null) {
            ApplicationContext.getInstance().getPedidos().add(pedido);
        }

    }

    @Override
    public Pedido getPedido() {
        return ApplicationContext.getInstance().getPedido();
    }
}
