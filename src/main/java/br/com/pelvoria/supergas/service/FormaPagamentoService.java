/*
 * Hands back the payment method held by the ApplicationContext singleton; it keeps no state and
 * only reads what other code stored there.
 */
package br.com.pelvoria.supergas.service;

import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.service.impl.FormaPagamentoServiceImpl;
import br.com.pelvoria.supergas.utils.ApplicationContext;

public class FormaPagamentoService implements FormaPagamentoServiceImpl {
    @Override
    public FormaPagamento getFormaPagamento() {
        return ApplicationContext.getInstance().getFormaPagamento();
    }
}
