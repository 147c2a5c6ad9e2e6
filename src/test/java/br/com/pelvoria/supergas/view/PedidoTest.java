/*
 * Walks the order flow through ManagerActivity's screens against a local Servidor. A client signs
 * in with an e-mail:password account, adds product 102 from the first store's menu, opens the
 * basket, chooses payment and places the order. Each step clicks a view on the current fragment,
 * found by the tag ManagerActivity shows it under, then polls with esperar until the expected
 * fragment has its view. fazerPedido ends every order: it checks that PedidoService was started
 * for the order and waits until the status screen has enqueued the order's status worker. It then
 * returns the order as the server stored it, which the tests compare with what was chosen on
 * screen.
 */
package br.com.pelvoria.supergas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.Inicio;
import br.com.pelvoria.supergas.ManagerActivity;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.services.PedidoService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Placing an order from the app's screens, as ManagerActivity joins them, against the server
 * stand-in: the store's menu (the CARDAPIO tab), the basket, payment and the status screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

    /**
     * A new server per test, stopped afterwards, keeps accounts, addresses and orders separate
     * between tests.
     */
    private Servidor servidor;
    private ManagerActivity tela;

    @Before
    public void subirServidor() throws Exception {
        servidor = new Servidor(0).iniciar();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    private void entrar(String conta) throws Exception {
        // Signs in with "email:password" and returns the screen Inicio opened, here a
        // ManagerActivity.
        tela = (ManagerActivity) Inicio.iniciar(servidor, conta);
    }

    private Fragment atual() {
        // The current screen fragment, looked up by the tag string it is shown under; null before
        // one is shown.
        return tela.getSupportFragmentManager().findFragmentByTag("MY_TOKEN_ASMD8*9(7&");
    }

    /**
     * Up to 500 rounds of 20 ms, idling the main looper before each check; the failure message
     * names the fragment that was showing.
     */
    private void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Não chegou: " + atual());
    }

    private void esperarTela(Class<? extends Fragment> classe) throws InterruptedException {
        // The fragment's view must exist too, since ver reads from getView.
        esperar(() -> classe.isInstance(atual()) && atual().getView() != null);
    }

    private View ver(int id) {
        return atual().getView().findViewById(id);
    }

    private void clicar(int id) throws InterruptedException {
        ver(id).performClick();
        // A condition that is always true idles the main looper once, so the work the click posted
        // runs before the next step.
        esperar(() -> true);
    }

    /**
     * Clicks the first row whose label contains the text, and throws if no row matches.
     */
    private void escolher(int idLista, String texto) throws InterruptedException {
        ListView lista = (ListView) ver(idLista);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, so rows outside the visible area are searched too.
            View linha = lista.getAdapter().getView(i, null, lista);
            // A row is either the label itself or a layout that holds it under lblTexto.
            TextView rotulo = linha instanceof TextView ? (TextView) linha : linha.findViewById(R.id.lblTexto);
            if (rotulo.getText().toString().contains(texto)) {
                lista.performItemClick(linha, i, i);
                esperar(() -> true);
                return;
            }
        }
        throw new AssertionError(texto + " não está na lista");
    }

    /** The menu of the first store (CARDAPIO tab), a P13 added, and the basket opened. */
    private void cestaComBotijao() throws InterruptedException {
        // Opens the CARDAPIO tab through the activity's own method.
        tela.getFragmentsPrincipais("CARDAPIO", false, true);
        esperar(() -> atual() instanceof CardapioNovoFragment && ((ListView) ver(R.id.listCardapio)).getAdapter() != null);
        ListView cardapio = (ListView) ver(R.id.listCardapio);
        for (int i = 0; i < cardapio.getAdapter().getCount(); i++) {
            // Every row with id 102 is clicked, with null passed as the row view.
            if (Long.valueOf(102).equals(((ItemCardapio) cardapio.getAdapter().getItem(i)).getId())) {
                cardapio.performItemClick(null, i, i);
            }
        }
        esperarTela(ConfirmarProdutoFragment.class);
        clicar(R.id.btnAdicionar);
        // Adding returns to the menu, where the basket button appears once the basket holds an
        // item.
        esperar(() -> atual() instanceof CardapioNovoFragment && ver(R.id.btnCesta).getVisibility() == View.VISIBLE);
        clicar(R.id.btnCesta);
        esperarTela(CestaPedidoFragment.class);
    }

    /** From the basket: payment, the method chosen by name, and the order placed. */
    private Pedido pagarEFazerPedido(String forma) throws InterruptedException {
        clicar(R.id.btnContinuar);
        esperarTela(FormaPagamentoFragment.class);
        escolher(R.id.listFormasPagamento, forma);
        return fazerPedido();
    }

    private Pedido fazerPedido() throws InterruptedException {
        esperarTela(FormaPagamentoFragment.class);
        clicar(R.id.btnFazerPedido);
        esperarTela(SituacaoPedidoFragment.class);
        // getNextStartedService takes the intent off Robolectric's queue, so each order's service
        // start is checked only once.
        Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PedidoService.class.getName(), servico.getComponent().getClassName());
        // The order id comes as a long extra named "pedido", with -1 if it is missing.
        long id = servico.getLongExtra("pedido", -1);
        // The status screen has handled its status update once it enqueued the order's status worker.
        esperar(() -> trabalho(WorkManagerImpl.getInstance(tela), id) != null);
        // The order as the server stored it, not the app's copy.
        return servidor.getArmazem().obterPedido(id);
    }

    @Test
    public void pedidoEmDinheiroComCupomEEnderecoEscolhido() throws Exception {
        Endereco outro = new Endereco();
        outro.setIdCliente(1L);
        outro.setLogradouro("Avenida Paulista");
        outro.setNumero("1000");
        outro.setLatitude(-23.5614);
        outro.setLongitude(-46.6559);
        // A second address for client 1 is saved before signing in, so the address list shows two.
        long idOutro = servidor.getArmazem().cadastrarEndereco(outro).getId();
        entrar("ana@exemplo.com.br:segredo123");
        cestaComBotijao();

        ((EditText) ver(R.id.txtCupom)).setText("BEMVINDO10");
        clicar(R.id.btnAplicarCupom);
        esperar(() -> ver(R.id.lblDesconto).getVisibility() == View.VISIBLE);
        clicar(R.id.btnAlterarEndereco);
        // Waits until the address list holds both addresses.
        esperar(() -> atual() instanceof EnderecosFragment && ((ListView) ver(R.id.listEnderecos)).getAdapter().getCount() == 2);
        escolher(R.id.listEnderecos, "Avenida Paulista");
        esperarTela(CestaPedidoFragment.class);
        assertTrue(((TextView) ver(R.id.lblEndereco)).getText().toString().contains("Avenida Paulista"));

        // Payment and back keep the coupon and the address.
        clicar(R.id.btnContinuar);
        esperarTela(FormaPagamentoFragment.class);
        // Back from payment returns to the basket.
        tela.onBackPressed();
        esperarTela(CestaPedidoFragment.class);
        assertEquals("BEMVINDO10", ((EditText) ver(R.id.txtCupom)).getText().toString());

        Pedido pedido = pagarEFazerPedido("Dinheiro");
        assertEquals(Long.valueOf(102), pedido.getItens().get(0).getItemCardapio().getId());
        assertEquals(Long.valueOf(idOutro), pedido.getEndereco().getId());
        // The chosen address gets a delivery fee above 5.0.
        assertTrue(pedido.getTaxaEntrega() > 5.0);
        // The coupon gives a discount of 42.0 on this basket.
        assertEquals(42.0, pedido.getDesconto(), 0.001);
        assertEquals("DINHEIRO", pedido.getFormaPagamento().getTipo());
        assertNull(pedido.getCodigoMesa());
        // The status screen marks it placed once the status update went through.
        esperar(() -> shadowOf(((TextView) ver(R.id.lblRealizado)).getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.check_ok);

        // The status worker enqueued for this order, whose network constraint Robolectric never
        // meets, is run through WorkManager's own worker factory; it reports the status the
        // establishment set.
        servidor.atualizarStatusPedido(pedido.getId(), 1);
        // The same WorkManager instance the app enqueued the worker with.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(tela);
        WorkSpec trabalho = trabalho(workManager, pedido.getId());
        // The worker is built from the stored spec's class name, id and input; the remaining
        // parameters are empty or null, since doWork is called directly on this thread.
        Worker jobService = (Worker) workManager.getConfiguration().getWorkerFactory().createWorkerWithDefaultFallback(tela,
                trabalho.workerClassName, new WorkerParameters(UUID.fromString(trabalho.id), trabalho.input,
                        Collections.emptyList(), null, 0, null, null, null, null, null));
        ListenableWorker.Result resultado = jobService.doWork();
        // The default of -999 tells a missing STATUS_PEDIDO apart from a real status; 1 is the
        // status set above.
        assertEquals(1, ((ListenableWorker.Result.Success) resultado).getOutputData().getInt("STATUS_PEDIDO", -999));
    }

    /** The status worker enqueued (in the background) for the order, or null until it is. */
    private static WorkSpec trabalho(WorkManagerImpl workManager, long idPedido) {
        try {
            // The lookup runs on a separate single-thread executor, and the caller blocks on its
            // result.
            return Executors.newSingleThreadExecutor().submit(() -> {
                // Only work tagged worker_status_pedido is searched, and it is matched by its
                // ID_PEDIDO input.
                for (WorkInfo info : workManager.getWorkInfosByTag("worker_status_pedido").get()) {
                    WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString());
                    if (spec.input.getLong("ID_PEDIDO", -1) == idPedido) {
                        return spec;
                    }
                }
                return null;
            }).get();
        } catch (Exception e) {
            // Any failure of the lookup or of the wait is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void cartaoEscolhidoECobradoSoComAprovacao() throws Exception {
        // With approval on, card tokens are issued.
        servidor.setAprovarCartoes(true);
        entrar("ana@exemplo.com.br:segredo123");
        cestaComBotijao();
        clicar(R.id.btnContinuar);
        esperarTela(FormaPagamentoFragment.class);
        escolher(R.id.listFormasPagamento, "Cartão");

        // No card yet: the card form.
        esperarTela(CartaoCreditoFragment.class);
        ((EditText) ver(R.id.txtNumeroCartao)).setText("4111111111111111");
        ((EditText) ver(R.id.txtValidade)).setText("12/2030");
        ((EditText) ver(R.id.txtCvv)).setText("123");
        ((EditText) ver(R.id.txtNome)).setText("Ana Souza");
        ((EditText) ver(R.id.txtCpf)).setText("52998224725");
        // Registering the card leads to the saved-card list.
        clicar(R.id.btnCadastrarCartao);
        esperar(() -> atual() instanceof ListaCartaoCreditoFragment && ((ListView) ver(R.id.listCartoes)).getAdapter() != null);
        // Picks the saved card by its last digits, 1111.
        escolher(R.id.listCartoes, "1111");
        Pedido pago = fazerPedido();
        // An approved card leaves the order at status 0.
        assertEquals(Integer.valueOf(0), pago.getStatus());

        servidor.setAprovarCartoes(false);
        cestaComBotijao();
        clicar(R.id.btnContinuar);
        esperarTela(FormaPagamentoFragment.class);
        escolher(R.id.listFormasPagamento, "Cartão");
        // With a card already saved, choosing card payment goes straight to the saved-card list,
        // with no form.
        esperar(() -> atual() instanceof ListaCartaoCreditoFragment && ((ListView) ver(R.id.listCartoes)).getAdapter() != null);
        escolher(R.id.listCartoes, "1111");
        // Without approval, the order is stored with status -5.
        assertEquals(Integer.valueOf(-5), fazerPedido().getStatus());
    }

    @Test
    public void pedidoNaMesaLidoPeloQrCode() throws Exception {
        entrar("ana@exemplo.com.br:segredo123");
        // Camera permission is granted before the scanner screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cestaComBotijao();
        // A code typed into the field, with no scan.
        clicar(R.id.btnPedirMesa);
        esperarTela(ScannerPedidoMesaFragment.class);
        ((EditText) ver(R.id.txtCodigoMesa)).setText("15");
        clicar(R.id.btnPronto);
        esperarTela(CestaPedidoFragment.class);
        // The basket shows the typed table code in place of the address.
        assertEquals(tela.getString(R.string.cesta_mesa, "15"), ((TextView) ver(R.id.lblEndereco)).getText().toString());

        clicar(R.id.btnPedirMesa);
        esperarTela(ScannerPedidoMesaFragment.class);
        ((ScannerPedidoMesaFragment) atual()).handleResult(
                new Result("https://supergas.exemplo/mesa/12", null, null, BarcodeFormat.QR_CODE));
        // After the scan result is handed in directly, finishing returns to the basket.
        clicar(R.id.btnPronto);
        esperarTela(CestaPedidoFragment.class);
        // Delivered to the table: no saved address, so no delivery fee, in the basket's total too.
        String total = ((TextView) ver(R.id.lblTotal)).getText().toString();
        Pedido pedido = pagarEFazerPedido("Dinheiro");
        // The stored code is 12, taken from the scanned text, in place of the 15 typed earlier.
        assertEquals("12", pedido.getCodigoMesa());
        assertNull(pedido.getEndereco());
        assertEquals(0.0, pedido.getTaxaEntrega(), 0.001);
        // The total read before paying matches the stored order total, so the basket showed it
        // without a delivery fee.
        assertEquals(tela.getString(R.string.cesta_total, CardapioAdapter.formatarValor(pedido.getValorTotal())), total);
    }

    @Test
    public void clienteSemTelefoneValidaAntesDoPedido() throws Exception {
        Cliente novo = new Cliente();
        novo.setNome("Carla Dias");
        novo.setEmail("carla@exemplo.com.br");
        novo.setHashSenha("segredo456");
        // A client registered with no phone.
        servidor.getArmazem().cadastrarUsuario(novo);
        entrar("carla@exemplo.com.br:segredo456");
        cestaComBotijao();
        clicar(R.id.btnContinuar);
        esperarTela(FormaPagamentoFragment.class);
        escolher(R.id.listFormasPagamento, "Dinheiro");
        // Placing the order is what opens phone validation.
        clicar(R.id.btnFazerPedido);

        esperarTela(ValidarTelefoneFragment.class);
        ((EditText) ver(R.id.txtTelefone)).setText("(11) 97777-6666");
        clicar(R.id.btnEnviarCodigo);
        esperar(() -> tela.getSupportFragmentManager().findFragmentByTag("DialogCustom") != null);
        DialogCustom dialogo = (DialogCustom) tela.getSupportFragmentManager().findFragmentByTag("DialogCustom");
        // The store keys the sent code by the phone's digits alone.
        String codigo = servidor.getArmazem().codigoEnviado("11977776666");
        // The dialog has four fields, each taking one digit of the code.
        int[] campos = {R.id.number1, R.id.number2, R.id.number3, R.id.number4};
        for (int i = 0; i < 4; i++) {
            ((EditText) dialogo.getDialog().findViewById(campos[i])).setText(codigo.substring(i, i + 1));
        }
        ((androidx.appcompat.app.AlertDialog) dialogo.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // Back at payment with the method kept, and the phone saved on the client.
        esperar(() -> atual() instanceof FormaPagamentoFragment && ver(R.id.btnFazerPedido).getVisibility() == View.VISIBLE);
        ClienteFiel login = new ClienteFiel();
        login.setCliente(novo);
        // The server's own login shows the phone now saved on the client.
        assertEquals("11977776666", servidor.getArmazem().login(login).getCliente().getTelefone());
        // The order is then placed and stored with an id.
        assertNotNull(fazerPedido().getId());
    }
}
