/*
 * Gathers an order's parties, items, address, payment, money amounts and timing in one DTO.
 * Nothing here computes a value, so every amount is exactly as set or received, and an error reply
 * can arrive as this type with mensagem set.
 */
package br.com.pelvoria.supergas.model;

import java.util.Calendar;
import java.util.List;

public class Pedido extends DTO
{
    private Long id;
    /**
     * A boxed numeric code; the class gives the numbers no meaning, and null means unset.
     */
    private Integer status;
    private Estabelecimento estabelecimento;
    private Cliente cliente;
    /**
     * ItemPedido compares by id, so contains and remove on this list match by id, not by object.
     */
    private List<ItemPedido> itens;
    private Endereco endereco;
    private FormaPagamento formaPagamento;
    /**
     * Only the coupon's code text is kept, not a CupomDesconto object.
     */
    private String codigoCupom;
    /**
     * valorTotal, taxaEntrega, desconto and troco are independent fields. The class doesn't check
     * that the total agrees with the items, fee and discount, and each may be null.
     */
    private Double valorTotal;
    private Double taxaEntrega;
    private Double desconto;
    private Double troco;
    /**
     * The getter returns the held Calendar itself, so changing that Calendar changes this order's
     * date.
     */
    private Calendar dataRealizacao;
    private String observacao;
    private String codigoMesa;
    /**
     * CartaoCreditoCliente is a separate type; this field stays null unless set.
     */
    private CartaoCreditoCliente cartaoCredito;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Estabelecimento getEstabelecimento() {
        return estabelecimento;
    }

    public void setEstabelecimento(Estabelecimento estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public List<ItemPedido> getItens() {
        return itens;
    }

    public void setItens(List<ItemPedido> itens) {
        this.itens = itens;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public String getCodigoCupom() {
        return codigoCupom;
    }

    public void setCodigoCupom(String codigoCupom) {
        this.codigoCupom = codigoCupom;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public Double getTaxaEntrega() {
        return taxaEntrega;
    }

    public void setTaxaEntrega(Double taxaEntrega) {
        this.taxaEntrega = taxaEntrega;
    }

    public Double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
    }

    public Double getTroco() {
        return troco;
    }

    public void setTroco(Double troco) {
        this.troco = troco;
    }

    public Calendar getDataRealizacao() {
        return dataRealizacao;
    }

    public void setDataRealizacao(Calendar dataRealizacao) {
        this.dataRealizacao = dataRealizacao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getCodigoMesa() {
        return codigoMesa;
    }

    public void setCodigoMesa(String codigoMesa) {
        this.codigoMesa = codigoMesa;
    }

    public CartaoCreditoCliente getCartaoCredito() {
        return cartaoCredito;
    }

    public void setCartaoCredito(CartaoCreditoCliente cartaoCredito) {
        this.cartaoCredito = cartaoCredito;
    }
}
