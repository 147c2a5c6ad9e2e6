/*
 * Shows a form for adding a credit card and registers the card in two network steps, with colors
 * taken from the shared ApplicationContext. A tap on the register button checks the fields in
 * order. It then builds a tokenization payload from the typed card data and sends it. When that
 * succeeds, the returned token and card summary go out in a second request that saves the card for
 * the current customer. The window is marked secure while the form is shown, and the flag is
 * cleared only on leaving through a successful save or backClicked.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.CartaoCreditoCliente;
import br.com.pelvoria.supergas.model.CartaoOnline;
import br.com.pelvoria.supergas.model.CartaoOnlineRetorno;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Data;
import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.HttpRequestIugu;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.service.FormaPagamentoService;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.utils.formatter.CartaoCreditoFormatter;
import br.com.pelvoria.supergas.utils.formatter.CpfFormatter;
import br.com.pelvoria.supergas.utils.formatter.ValidadeCartaoFormatter;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class CartaoCreditoFragment extends Fragment {

    private EditText txtNumeroCartao;
    private EditText txtValidade;
    private EditText txtCvv;
    private EditText txtNomeCompleto;
    private EditText txtCpf;
    /**
     * Queried in onCreateView for the payment method whenever the fragment has arguments.
     */
    private FormaPagamentoService formaPagamentoService = new FormaPagamentoService();
    private CoordinatorLayout coordinatorLayout;
    /**
     * Passed on to the card list after a successful save; it is set only in onCreateView when
     * arguments exist, so it stays null for a fragment built without newInstance.
     */
    private FormaPagamento formaPagamento;
    /**
     * Host activity cast in onAttach; it stays null if the cast fails, because onAttach only logs
     * the exception.
     */
    private OnActivityInterface onActivityInterface;
    /**
     * Kept so FLAG_SECURE can be cleared when navigating away; it is assigned in onCreateView, so
     * backClicked relies on the view having been created.
     */
    private Window window;

    /**
     * Stores the method in ApplicationContext and puts only its id in the arguments; onCreateView
     * checks only that arguments exist, not the id, before loading the method from the service.
     */
    public static CartaoCreditoFragment newInstance(FormaPagamento formaPagamento) {
        ApplicationContext.getInstance().setFormaPagamento(formaPagamento);
        Bundle bundle = new Bundle();
        bundle.putLong("ID_FORMA_PAGAMENTO", formaPagamento.getId());
        ApplicationContext.getInstance().setFormaPagamento(formaPagamento);
        CartaoCreditoFragment cartaoCreditoFragment = new CartaoCreditoFragment();
        cartaoCreditoFragment.setArguments(bundle);
        return cartaoCreditoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cartao_credito, container, false);

        // FLAG_SECURE keeps the typed card data out of screenshots and the recent-apps preview
        // while this form is on screen.
        window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        txtNumeroCartao = view.findViewById(R.id.txtNumeroCartao);
        txtValidade = view.findViewById(R.id.txtValidade);
        txtCvv = view.findViewById(R.id.txtCvv);
        txtNomeCompleto = view.findViewById(R.id.txtNome);
        txtCpf = view.findViewById(R.id.txtCpf);
        ImageView imgCartao = view.findViewById(R.id.imgCard);
        TextView lblNumeroCartao = view.findViewById(R.id.lblNumeroCartao);
        TextView lblValidade = view.findViewById(R.id.lblValidade);
        TextView lblCvv = view.findViewById(R.id.lblCvv);
        TextView lblNomeTitular = view.findViewById(R.id.lblNomeTitular);
        TextView lblCpf = view.findViewById(R.id.lblCpf);
        Button btnCadastrar = view.findViewById(R.id.btnCadastrarCartao);
        // The only entry to the save flow: validation, then tokenization, then saving the card.
        btnCadastrar.setOnClickListener(view1 -> cadastrarCartaoCredito());

        // Every color comes from the app's configured palette; SRC_ATOP tints only the drawn
        // pixels of each field's background.
        coordinatorLayout.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        txtNumeroCartao.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtValidade.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtCvv.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtNomeCompleto.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtCpf.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        txtNumeroCartao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtValidade.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtCvv.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtNomeCompleto.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtCpf.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblNumeroCartao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblValidade.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblCvv.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblNomeTitular.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblCpf.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        btnCadastrar.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());
        btnCadastrar.setBackground(Util.getRadiusButton(15, ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));
        imgCartao.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());

        // The number formatter is handed the card image and the CVV field as well as the number
        // field.
        CartaoCreditoFormatter cartaoCreditoFormatter = new CartaoCreditoFormatter(this, txtNumeroCartao, imgCartao, txtCvv);

        txtNumeroCartao.addTextChangedListener(cartaoCreditoFormatter);
        txtCpf.addTextChangedListener(new CpfFormatter(txtCpf));
        txtValidade.addTextChangedListener(new ValidadeCartaoFormatter(txtValidade));

        // On a dark menu background only the CPF, expiry and number hints turn gray; the name and
        // CVV hints keep their default color.
        if (Util.isCorEscura(ApplicationContext.getInstance().getAplicativoDados().getCorFundoCardapio())) {
            txtCpf.setHintTextColor(Color.GRAY);
            txtValidade.setHintTextColor(Color.GRAY);
            txtNumeroCartao.setHintTextColor(Color.GRAY);
        }

        // Only the presence of arguments is checked; the stored id is not read, and the method
        // comes from the service instead.
        if (getArguments() != null) {
            setFormaPagamento(formaPagamentoService.getFormaPagamento());
        }

        return view;
    }

    public void setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    private void cadastrarCartaoCredito() {
        if (validarCampos()) {
            gerarTokenCartaoCredito();
        }
    }

    /**
     * The else-if chain reports only the first empty field, from top to bottom. The CPF check runs
     * after the chain in every case, so a non-empty CPF that Util.isCpfValido rejects replaces any
     * earlier message and focus target. For example, an empty number plus a rejected CPF shows the
     * invalid-CPF message.
     */
    private boolean validarCampos() {
        boolean erro = false;
        String mensagem = "";
        EditText campoFoco = null;

        if (txtNumeroCartao.getText().toString().isEmpty()) {
            erro = true;
            campoFoco = txtNumeroCartao;
            mensagem = getString(R.string.preencha_numero_cartao);
        } else if (txtValidade.getText().toString().isEmpty()) {
            erro = true;
            campoFoco = txtValidade;
            mensagem = getString(R.string.preencha_validade_cartao);
        } else if (txtValidade.getText().toString().length() != 7) {
            erro = true;
            campoFoco = txtValidade;
            mensagem = getString(R.string.preencha_validade_formato_correto);
        } else if (txtCvv.getText().toString().isEmpty()) {
            erro = true;
            campoFoco = txtCvv;
            mensagem = getString(R.string.preencha_codigo_seguranca);
        } else if (txtNomeCompleto.getText().toString().isEmpty()) {
            erro = true;
            campoFoco = txtNomeCompleto;
            mensagem = getString(R.string.preencha_nome_titular);
        } else if (txtCpf.getText().toString().isEmpty()) {
            erro = true;
            campoFoco = txtCpf;
            mensagem = getString(R.string.preencha_cpf);
        }

        if (!txtCpf.getText().toString().isEmpty()) {
            if (!Util.isCpfValido(txtCpf.getText().toString(), true)) {
                erro = true;
                campoFoco = txtCpf;
                mensagem = getString(R.string.cpf_invalido);
            }
        }

        // Returns true only when no error was recorded; the snackbar's action moves focus to the
        // offending field.
        if (erro) {
            exibirSnackBarErro(mensagem, campoFoco);
        }

        return !erro;
    }

    /**
     * Reads the account id and header token from app data, builds the card payload and sends it;
     * replies arrive through callbacks that must be registered before execute.
     */
    private void gerarTokenCartaoCredito() {
        final String tokenIuguId = ApplicationContext.getInstance().getAplicativoDados().getTokenIuguId();
        final String tokenIuguCabecalho = ApplicationContext.getInstance().getAplicativoDados().getTokenIuguCabecalho();
        // Spaces are stripped from the number, so "1234 5678" becomes "12345678".
        final String numeroCartao = txtNumeroCartao.getText().toString().replace(" ", "");
        final String nomeCompleto = txtNomeCompleto.getText().toString().toUpperCase();
        final String validadeCartao = txtValidade.getText().toString();
        final String cvv = txtCvv.getText().toString();
        final String cpf = txtCpf.getText().toString();

        // The upper-cased name is split at its first space only: "A B C" gives first name "A" and
        // last name "B C"; a single word gives one element, and the dialog below asks for the full
        // name.
        String[] arrayNome = nomeCompleto.split(" ", 2);
        // "07/2031" splits into month "07" and year "2031".
        String[] arrayValidade = validadeCartao.split("/", 2);

        if (arrayNome.length > 1) {
            Data data = new Data();
            data.setFirst_name(arrayNome[0]);
            data.setLast_name(arrayNome[1]);
            data.setMonth(arrayValidade[0]);
            data.setYear(arrayValidade[1]);
            data.setVerification_value(cvv);
            data.setNumber(numeroCartao);

            CartaoOnline cartaoOnline = new CartaoOnline();
            cartaoOnline.setAccount_id(tokenIuguId);
            cartaoOnline.setMethod("credit_card");
            cartaoOnline.setData(data);

            //Setar isTest de acordo com o ApplicationContext
            cartaoOnline.setTest(ApplicationContext.isTest);

            final HttpRequestIugu request = new Request().obterTokenCartaoCredito(this, cartaoOnline, tokenIuguCabecalho);

            request.onPostExecute(() -> {
                Gson gson = new Gson();
                // The raw reply is serialized back to JSON and parsed as CartaoOnlineRetorno,
                // which turns whatever object the request produced into the expected model.
                CartaoOnlineRetorno retorno = gson.fromJson(gson.toJson(request.getRetorno()), CartaoOnlineRetorno.class);
                responseObterTokenSuccess(retorno, cpf);
            });

            // On failure the reply is cast to DTO, and its message becomes the dialog title over
            // an empty body.
            request.onError(() -> responseTokenCartaoCreditoError((DTO) request.getRetorno(),""));

            request.execute();
        } else {
            DialogSimples dialogSimples = new DialogSimples();
            dialogSimples.setMessage(getString(R.string.preencha_nome_titular_corretamente));
            dialogSimples.setExibirCancelar(false);
            dialogSimples.setBtConfirmar(getString(R.string.fechar));
            dialogSimples.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Builds a long snackbar in footer colors; the OK action returns focus to the given field, and
     * with a null field it only dismisses.
     */
    private void exibirSnackBarErro(String mensagem, EditText editTextFoco) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, mensagem, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                .setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());
        ((Button) snackbar.getView().findViewById(R.id.snackbar_action))
                .setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorItemSelecionadoRodape());
        snackbar.getView().setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape());
        snackbar.setAction("OK", (view) -> {if (editTextFoco != null) editTextFoco.requestFocus();});
        snackbar.show();
    }

    /**
     * Only a non-null card leads on: the secure flag is cleared and the card list replaces this
     * screen, receiving the same payment method.
     */
    private void responseSalvarCartaoSuccess(CartaoCreditoCliente cartaoCreditoCliente) {
        if (cartaoCreditoCliente != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            ListaCartaoCreditoFragment listaCartaoCreditoFragment = ListaCartaoCreditoFragment.newInstance(
                    formaPagamento,true
            );

            onActivityInterface.getFragment(listaCartaoCreditoFragment, false);
        }
    }

    /**
     * A reply without an id counts as rejected and shows a prompt to check the data. Otherwise the
     * card summary from extra_info goes out in the save request. It is joined by the
     * Base64-encoded token, the account id and header token, the current customer and the CPF.
     */
    private void responseObterTokenSuccess(final CartaoOnlineRetorno cartaoOnlineRetorno, String cpf) {
        if (cartaoOnlineRetorno != null && cartaoOnlineRetorno.getId() != null) {
            CartaoCreditoCliente cartaoCreditoCliente = new CartaoCreditoCliente();
            cartaoCreditoCliente.setCodigoPagamento(null);
            cartaoCreditoCliente.setNomeImpressoCartao(cartaoOnlineRetorno.getExtra_info().getHolder_name());
            cartaoCreditoCliente.setNumeroCartao(cartaoOnlineRetorno.getExtra_info().getDisplay_number());
            cartaoCreditoCliente.setBandeira(cartaoOnlineRetorno.getExtra_info().getBrand());
            cartaoCreditoCliente.setMesValidade(cartaoOnlineRetorno.getExtra_info().getMonth());
            cartaoCreditoCliente.setAnoValidade(cartaoOnlineRetorno.getExtra_info().getYear());

            cartaoCreditoCliente.setCliente(ApplicationContext.getInstance().getClienteFiel().getCliente());
            // The token id is stored Base64-encoded rather than as returned.
            cartaoCreditoCliente.setTokenCartao(Util.encodeBase64(cartaoOnlineRetorno.getId()));

            String tokenIuguId = ApplicationContext.getInstance().getAplicativoDados().getTokenIuguId();
            String tokenIuguCabecalho = ApplicationContext.getInstance().getAplicativoDados().getTokenIuguCabecalho();

            cartaoCreditoCliente.setTokenIugu(tokenIuguId);
            cartaoCreditoCliente.setTokenLive(tokenIuguCabecalho);
            cartaoCreditoCliente.setAtivo(true);
            cartaoCreditoCliente.setAppName("supergas");
            cartaoCreditoCliente.setCpf(cpf);

            final HttpRequest request = new Request().cadastrarCartaoCliente(this, cartaoCreditoCliente);
            request.onPostExecute(() -> {
                CartaoCreditoCliente retornoCartao = (CartaoCreditoCliente) request.getRetorno();
                // Success needs both a saved card and its customer; the returned customer replaces
                // the one in ApplicationContext before navigating, so later screens see the
                // updated record.
                if (!Util.isNull(retornoCartao) && !Util.isNull(retornoCartao.getCliente())) {
                    ApplicationContext.getInstance().getClienteFiel().setCliente(retornoCartao.getCliente());
                    responseSalvarCartaoSuccess(retornoCartao);
                } else {
                    DialogSimples dialogSimples = new DialogSimples();
                    dialogSimples.setTitle(getString(R.string.ops));
                    // A server message fills the dialog body when present; otherwise the dialog
                    // shows only its title.
                    if (retornoCartao != null && retornoCartao.getMensagem() != null) dialogSimples.setMessage(retornoCartao.getMensagem());
                    dialogSimples.setExibirCancelar(false);
                    dialogSimples.setBtConfirmar(getString(R.string.fechar));
                    dialogSimples.show(getActivity().getSupportFragmentManager());

                    Crashlytics.log("Erro ao criar cartao usuario: " + (retornoCartao != null ? retornoCartao.getMensagem() : null));
                }
            });
            // On a request error the reply is cast to DTO, and its message is shown under a
            // generic title.
            request.onError(() -> {
                DTO dtoRetorno = (DTO) request.getRetorno();
                DialogSimples dialogSimples = new DialogSimples();
                dialogSimples.setTitle(getString(R.string.algo_errado));
                dialogSimples.setMessage(dtoRetorno.getMensagem());
                dialogSimples.setExibirCancelar(false);
                dialogSimples.setBtConfirmar(getString(R.string.fechar));
                dialogSimples.show(getActivity().getSupportFragmentManager());
            });
            request.execute();

        } else {
            DialogSimples dialogSimples = new DialogSimples();
            dialogSimples.setTitle(getString(R.string.ops));
            dialogSimples.setMessage(getString(R.string.digitou_algo_errado));
            dialogSimples.setExibirCancelar(false);
            dialogSimples.setBtConfirmar(getString(R.string.conferir));
            dialogSimples.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * The DTO message is the title and the second argument the body; the one caller passes an
     * empty string.
     */
    private void responseTokenCartaoCreditoError(DTO dtoRetorno, String mensagem) {
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(dtoRetorno.getMensagem());
        dialogSimples.setMessage(mensagem);
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(getString(R.string.fechar));
        dialogSimples.show(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // A host that does not implement OnActivityInterface leaves the field null; the exception
        // is only logged and printed.
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch(Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Called by the host on back; clears the secure flag and returns to the payment-method screen,
     * built from the cached menu's methods.
     */
    public void backClicked() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        FormaPagamentoFragment formaPagamentoFragment = FormaPagamentoFragment.newInstance(
                ApplicationContext.getInstance().getEstabelecimentoClassCache().getCardapio().getFormasPagamento(), true
        );

        onActivityInterface.getFragment(formaPagamentoFragment, false);
    }
}
