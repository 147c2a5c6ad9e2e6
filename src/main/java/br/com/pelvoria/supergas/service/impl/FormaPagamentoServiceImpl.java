/*
 * Contract for reading the single current payment method.
 */
package br.com.pelvoria.supergas.service.impl;

import br.com.pelvoria.supergas.model.FormaPagamento;

public interface FormaPagamentoServiceImpl {
    FormaPagamento getFormaPagamento();
}
