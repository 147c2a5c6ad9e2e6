/*
 * Pairs an order id with a boxed numeric status; as a DTO it can carry an error mensagem, and
 * either field may be null.
 */
package br.com.pelvoria.supergas.model;

public class StatusPedido extends DTO
{
    private Long idPedido;
    private Integer status;

    public Long getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(Long idPedido) {
        this.idPedido = idPedido;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
