/*
 * Plain JUnit checks of Util's pure helpers: CPF check digits, phone formatting, the error test on
 * DTO replies, and repetirPedido. repetirPedido rebuilds an old order's items from the current
 * menu. The helpers at the end build small menu and order graphs whose ids and prices the repeat
 * tests compare against.
 */
package br.com.pelvoria.supergas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CategoriaCardapio;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.OpcaoItemCardapio;
import br.com.pelvoria.supergas.model.Pedido;

public class UtilTest {

    @Test
    public void cpfSegueARegraDosDigitosVerificadores() {
        assertTrue(Util.isCpfValido("529.982.247-25", true));
        assertTrue(Util.isCpfValido("52998224725", true));
        // Changing either check digit, from 25 to 35 or to 24, makes the CPF invalid.
        assertFalse(Util.isCpfValido("529.982.247-35", true));
        assertFalse(Util.isCpfValido("529.982.247-24", true));
        // All-equal digits are refused even though 111.111.111-11 satisfies the check-digit sums;
        // the ten-digit case below is refused as well.
        assertFalse(Util.isCpfValido("111.111.111-11", false));
        assertFalse(Util.isCpfValido("529.982.247-2", false));
        // An empty string passes when the second argument is false and fails when it is true.
        assertTrue(Util.isCpfValido("", false));
        assertFalse(Util.isCpfValido("", true));
    }

    @Test
    public void telefoneBrasilEmFormatoE164() {
        // formatarTelefone keeps only the digits.
        assertEquals("11987654321", Util.formatarTelefone("(11) 98765-4321"));
        assertEquals("+5511987654321", Util.formatarTelefoneBrasil("(11) 98765-4321"));
        // Here 55 is the area code, so +55 is still added in front of it.
        assertEquals("+5555998765432", Util.formatarTelefoneBrasil("(55) 99876-5432"));
        // A number that already starts with 55 ahead of its area code does not get it twice.
        assertEquals("+5511987654321", Util.formatarTelefoneBrasil("55 11 98765-4321"));
        // A number with its own plus-sign country code is kept as given.
        assertEquals("+14155550100", Util.formatarTelefoneBrasil("+1 (415) 555-0100"));
    }

    @Test
    public void respostaComMensagemOuNulaEhErro() {
        Cliente cliente = new Cliente();
        assertFalse(Util.possuiErroDto(cliente));
        cliente.setMensagem("Telefone não encontrado");
        assertTrue(Util.possuiErroDto(cliente));
        // A null reply counts as an error too.
        assertTrue(Util.possuiErroDto(null));
    }

    @Test
    public void repetirPedidoUsaProdutoEPrecosAtuais() {
        Pedido pedido = pedidoAntigo();
        // The menu's product now costs 10.0 and its option 5 costs 2.5, against 8.0 and 1.0 in the
        // old order.
        ItemCardapio produto = produto(1L, 10.0, opcao(5L, 2.5));

        List<ItemPedido> itens = Util.repetirPedido(pedido, cardapio(produto));

        assertEquals(1, itens.size());
        ItemPedido item = itens.get(0);
        // The item points at the menu's own product and option objects, not at the old copies.
        assertSame(produto, item.getItemCardapio());
        assertSame(produto.getOpcoes().get(0), item.getOpcoes().get(0));
        // The unit price is recomputed from the menu, 10.0 + 2.5 = 12.5, instead of the stored
        // 9.0.
        assertEquals(12.5, item.getValorUnitario(), 0.001);
        assertEquals(Integer.valueOf(2), item.getQuantidade());
        // Quantity and note are copied from the old item.
        assertEquals("sem cebola", item.getObservacao());
    }

    /**
     * When the old item's product or its chosen option is no longer on the menu, the result is an
     * empty list.
     */
    @Test
    public void repetirPedidoComCardapioAlteradoDevolveListaVazia() {
        // product no longer on the menu
        assertTrue(Util.repetirPedido(pedidoAntigo(), cardapio(produto(2L, 10.0, opcao(5L, 2.5)))).isEmpty());
        // chosen option removed from the product
        assertTrue(Util.repetirPedido(pedidoAntigo(), cardapio(produto(1L, 10.0, opcao(6L, 2.5)))).isEmpty());
    }

    /**
     * One item for product 1 with option 5, quantity 2 and a note, saved at a unit price of 9.0,
     * which is 8.0 plus 1.0.
     */
    private static Pedido pedidoAntigo() {
        ItemPedido item = new ItemPedido();
        item.setItemCardapio(produto(1L, 8.0, opcao(5L, 1.0)));
        item.setOpcoes(new ArrayList<>(Collections.singletonList(opcao(5L, 1.0))));
        item.setQuantidade(2);
        item.setObservacao("sem cebola");
        item.setValorUnitario(9.0);
        Pedido pedido = new Pedido();
        pedido.setItens(new ArrayList<>(Collections.singletonList(item)));
        return pedido;
    }

    private static Cardapio cardapio(ItemCardapio produto) {
        // An empty first category and an unrelated product 9 ahead of the target make the lookup
        // pass over entries that do not match.
        CategoriaCardapio vazia = new CategoriaCardapio();
        CategoriaCardapio categoria = new CategoriaCardapio();
        categoria.setItens(new ArrayList<>(Arrays.asList(produto(9L, 3.0), produto)));
        Cardapio cardapio = new Cardapio();
        cardapio.setCategorias(new ArrayList<>(Arrays.asList(vazia, categoria)));
        return cardapio;
    }

    /**
     * The options go into a mutable list.
     */
    private static ItemCardapio produto(Long id, double preco, OpcaoItemCardapio... opcoes) {
        ItemCardapio produto = new ItemCardapio();
        produto.setId(id);
        produto.setPreco(preco);
        produto.setOpcoes(new ArrayList<>(Arrays.asList(opcoes)));
        return produto;
    }

    private static OpcaoItemCardapio opcao(Long id, double preco) {
        OpcaoItemCardapio opcao = new OpcaoItemCardapio();
        opcao.setId(id);
        opcao.setPreco(preco);
        return opcao;
    }
}
