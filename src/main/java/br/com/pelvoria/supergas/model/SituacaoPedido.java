/*
 * Holds up to three views of orders: a single order, a second order under obterStatusPedido, and a
 * list. It isn't a DTO.
 */
package br.com.pelvoria.supergas.model;

import java.util.List;

/**
 * What the order-status screen was opened with.
 */
public class SituacaoPedido
{
    private Pedido pedido;
    private Pedido obterStatusPedido;
    /**
     * The three fields are independent and any of them may be null; nothing here keeps them in
     * step.
     */
    private List<Pedido> listaPedidos;

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public Pedido getObterStatusPedido() {
        return obterStatusPedido;
    }

    public void setObterStatusPedido(Pedido obterStatusPedido) {
        this.obterStatusPedido = obterStatusPedido;
    }

    public List<Pedido> getListaPedidos() {
        return listaPedidos;
    }

    public void setListaPedidos(List<Pedido> listaPedidos) {
        this.listaPedidos = listaPedidos;
    }
}
