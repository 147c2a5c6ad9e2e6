/*
 * Builds the app's calls to its backend, one public method per endpoint, each joining
 * Constantes.URL_SISTEMA with a path and asking HttpRequest.getInstance for a GET or POST task
 * typed to the reply class it expects. Many methods then attach an onPostExecute runnable that
 * casts getRetorno() to that class and passes it to one screen, plus an onError runnable that
 * casts getRetorno() to DTO for that screen's error method. The other methods return the bare
 * task, so the caller attaches its own handlers. Some array-typed requests also call
 * setForList(true). Apart from a Loading dialog field, the class holds no state.
 */
package br.com.pelvoria.supergas.requests;

import android.app.Activity;
import android.location.Address;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.pelvoria.supergas.ManagerActivity;
import br.com.pelvoria.supergas.ScannerFragment;
import br.com.pelvoria.supergas.Splash;
import br.com.pelvoria.supergas.TelaCadastroUsuario;
import br.com.pelvoria.supergas.TelaPrimeiroAcesso;
import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.AvaliacaoDelivery;
import br.com.pelvoria.supergas.model.BrindeCliente;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CartaoCreditoCliente;
import br.com.pelvoria.supergas.model.CartaoOnline;
import br.com.pelvoria.supergas.model.CartaoOnlineRetorno;
import br.com.pelvoria.supergas.model.CartelaCliente;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteEstabelecimento;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.ClienteSelo;
import br.com.pelvoria.supergas.model.CupomDesconto;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.Questionario;
import br.com.pelvoria.supergas.model.RespostaQuestionario;
import br.com.pelvoria.supergas.model.RetornoCep;
import br.com.pelvoria.supergas.model.StatusPedido;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.AvaliacaoEstabelecimentoFragment;
import br.com.pelvoria.supergas.view.AvaliacaoPedidoFragment;
import br.com.pelvoria.supergas.view.CardapioNovoFragment;
import br.com.pelvoria.supergas.view.CartaoCreditoFragment;
import br.com.pelvoria.supergas.view.CestaPedidoFragment;
import br.com.pelvoria.supergas.view.EditarEnderecoFragment;
import br.com.pelvoria.supergas.view.EnderecosFragment;
import br.com.pelvoria.supergas.view.ListaCartaoCreditoFragment;
import br.com.pelvoria.supergas.view.Loading;
import br.com.pelvoria.supergas.view.MeusDadosFragment;
import br.com.pelvoria.supergas.view.MeusSelosFragment;
import br.com.pelvoria.supergas.view.TokenCliente;
import br.com.pelvoria.supergas.view.TokenRetorno;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each method builds a fresh task and returns it, so one Request instance can serve many screens.
 * Nothing here is shared between calls except the loading field.
 */
@SuppressWarnings("Convert2Lambda")
public class Request
{
    /**
     * One dialog per Request instance. Every show and dismiss helper acts on this same object, so
     * a show made for one call and a dismiss made for another reach the same dialog.
     */
    private Loading loading = new Loading();

    /**
     * Passes a null activity, so the three-argument form takes its fragment branch and reaches the
     * fragment's host activity.
     */
    private void showAguarde(Fragment fragment)
    {
        this.showAguarde(null, fragment);
    }

    /**
     * Passes a null fragment, so the three-argument form uses the activity's own support
     * FragmentManager.
     */
    private void showAguarde(FragmentActivity activity)
    {
        this.showAguarde(activity, null);
    }

    /**
     * The activity wins when both are given. A fragment whose getActivity() returns null, for
     * example one already detached, shows nothing rather than throwing.
     */
    private void showAguarde(FragmentActivity activity, Fragment fragment)
    {
        if(activity != null)
        {
            loading.show(activity.getSupportFragmentManager());
        }
        else if(fragment != null)
        {
            FragmentActivity fragmentActivity = fragment.getActivity();
            if(fragmentActivity != null)
            {
                loading.show(fragmentActivity.getSupportFragmentManager());
            }
        }
    }

    /**
     * Closes the shared dialog no matter which helper opened it.
     */
    private void dismissAguarde()
    {
        if(loading != null)
        {
            loading.dismiss();
        }
    }

    /**
     * Posts the order to get its full discount coupon. The fragment must be a CestaPedidoFragment,
     * or the cast inside whichever handler runs throws ClassCastException at that point. The
     * activity from fragment.getActivity() is the context given to getInstance.
     */
    public HttpRequest setCupom(Fragment fragment, Pedido pedido)
    {
        String url = Constantes.URL_SISTEMA + "cliente/ObterCupomDescontoCompleto";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity())
                .makeRequestPost(CupomDesconto.class, url, pedido, "Falha ao validar cupom de desconto!", false);

        // On success, the reply is read as a CupomDesconto, the class given to makeRequestPost
        // above.
        httpRequestTask.onPostExecute(new Runnable() {
            @Override
            public void run() {
                CupomDesconto retorno = (CupomDesconto)httpRequestTask.getRetorno();
                ((CestaPedidoFragment)fragment).responseCupomDescontoSuccess(retorno);
            }
        });

        // On failure, the reply is read as a DTO, not a CupomDesconto. Each error handler in this
        // class follows the same rule.
        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                ((CestaPedidoFragment)fragment).responseCupomDescontoError(retorno);
            }
        });

        return httpRequestTask;
    }

    /**
     * Posts the app data and reports back to the Splash screen. Any other activity type makes the
     * handler's cast throw when it runs.
     */
    public HttpRequest setAplicativoDados(FragmentActivity activity, AplicativoDados dados)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/AplicativoDados";
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity)
                .makeRequestPost(AplicativoDados.class, url, dados, "Ocorreu algum erro inesperado. Verifique sua conexão com a internet e tente novamente", false);

        httpRequestTask.onPostExecute(()->{
            AplicativoDados retorno = (AplicativoDados)httpRequestTask.getRetorno();
            ((Splash)activity).responseAplicativoDadosSuccess(retorno);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            ((Splash)activity).responseAplicativoDadosError(retorno);
        });

        return httpRequestTask;
    }

    /**
     * Posts to the Login path without the oauth segment and returns the bare task, so the caller
     * must attach its own handlers.
     */
    public HttpRequest requestLoginAntigo(FragmentActivity activity, ClienteFiel clienteFiel, boolean showLoading)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/Login";
        return HttpRequest.getInstance(activity).makeRequestPost(ClienteFiel.class, url, clienteFiel,
                "Ocorreu algum erro inesperado. Verifique sua conexão com a internet e tente novamente", showLoading);
    }

    /**
     * Posts to the oauth Login path. The handlers below pick the screen to notify by the
     * activity's runtime type.
     */
    public HttpRequest requestLogin(FragmentActivity activity, ClienteFiel clienteFiel, boolean showLoading)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/Login";
        HttpRequest httpRequestTask= HttpRequest.getInstance(activity).makeRequestPost(ClienteFiel.class, url,
                clienteFiel, "Ocorreu algum erro inesperado. Verifique sua conexão com a internet e tente novamente", showLoading);

        httpRequestTask.onPostExecute(()->{
            ClienteFiel retorno = (ClienteFiel)httpRequestTask.getRetorno();
            // Only TelaPrimeiroAcesso and TelaCadastroUsuario hear about success; for any other
            // activity the reply is read and dropped.
            if (activity instanceof TelaPrimeiroAcesso) {
                ((TelaPrimeiroAcesso) activity).responseLoginSuccess(retorno);
            } else if (activity instanceof TelaCadastroUsuario) {
                ((TelaCadastroUsuario) activity).responseLoginSuccess(retorno);
            }
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                // On failure, ManagerActivity is also notified. A ManagerActivity caller therefore
                // hears about failures only, never about success.
                if (activity instanceof TelaPrimeiroAcesso) {
                    ((TelaPrimeiroAcesso) activity).responseLoginErro(retorno);
                } else if (activity instanceof ManagerActivity) {
                    ((ManagerActivity) activity).responseLoginError(retorno);
                } else if (activity instanceof TelaCadastroUsuario) {
                    ((TelaCadastroUsuario) activity).responseLoginError(retorno);
                }
            }
        });

        return httpRequestTask;
    }

    /**
     * Facebook login against the Login path without oauth. The activity must be
     * TelaPrimeiroAcesso, since both handlers cast to it.
     */
    public HttpRequest requestLoginFacebookAntigo(FragmentActivity activity, ClienteFiel clienteFiel, String email,
                                           String name, String facebookId)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/Login";
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity).makeRequestPost(ClienteFiel.class, url, clienteFiel,
                "Erro ao realizar Login com o Facebook", false);

        httpRequestTask.onPostExecute(()->{
            ClienteFiel cliente = (ClienteFiel)httpRequestTask.getRetorno();
            // The three setters change the Cliente inside the caller's own clienteFiel, not the
            // reply. The screen then gets the reply and that updated request Cliente as two
            // separate arguments.
            clienteFiel.getCliente().setEmail(email);
            clienteFiel.getCliente().setNome(name);
            clienteFiel.getCliente().setFacebookId(facebookId);
            ((TelaPrimeiroAcesso)activity).responseLoginFacebookSuccess(cliente, clienteFiel.getCliente());
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                ((TelaPrimeiroAcesso)activity).responseLoginFacebookError(retorno);
            }
        });

        return httpRequestTask;
    }

    /**
     * Same flow as the method above, but against the oauth Login path and with one more step
     * before the screen is called.
     */
    public HttpRequest requestLoginFacebook(FragmentActivity activity, ClienteFiel clienteFiel, String email,
                                               String name, String facebookId)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/Login";
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity).makeRequestPost(ClienteFiel.class, url, clienteFiel,
                "Erro ao realizar Login com o Facebook", false);

        httpRequestTask.onPostExecute(()->{
            ClienteFiel cliente = (ClienteFiel)httpRequestTask.getRetorno();
            clienteFiel.getCliente().setEmail(email);
            clienteFiel.getCliente().setNome(name);
            clienteFiel.getCliente().setFacebookId(facebookId);
            // Runs after the three setters and before the screen callback. It gets the request
            // Cliente's getCodigo(), not the reply's.
            Util.criptografarToken(clienteFiel.getCliente().getCodigo());
            ((TelaPrimeiroAcesso)activity).responseLoginFacebookSuccess(cliente, clienteFiel.getCliente());
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            ((TelaPrimeiroAcesso)activity).responseLoginFacebookError(retorno);
        });

        return httpRequestTask;
    }

    /**
     * Silent login from the Splash screen against the Login path without oauth. No loading flag is
     * set (false is passed).
     */
    public HttpRequest requestLoginSplashAntigo(AppCompatActivity activity, ClienteFiel clienteFiel)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/Login";
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity).makeRequestPost(ClienteFiel.class, url, clienteFiel,
                "Ocorreu algum erro inesperado. Verifique sua conexão com a internet e tente novamente", false);

        httpRequestTask.onPostExecute(()->{
            ClienteFiel cliente =(ClienteFiel) httpRequestTask.getRetorno();
            // The reply's Cliente takes the password hash from the request before Splash sees it.
            // If the reply holds no Cliente, getCliente() returns null here and the handler throws
            // NullPointerException.
            cliente.getCliente().setHashSenha(clienteFiel.getCliente().getHashSenha());
            ((Splash)activity).responseLoginSplashSuccess(cliente);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            ((Splash)activity).responseLoginSplashError(retorno);
        });

        return httpRequestTask;
    }

    /**
     * Same as requestLoginSplashAntigo except for the oauth path. Both copy the request's hash
     * onto the reply.
     */
    public HttpRequest requestLoginSplash(AppCompatActivity activity, ClienteFiel clienteFiel)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/Login";
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity).makeRequestPost(ClienteFiel.class, url, clienteFiel,
                "Ocorreu algum erro inesperado. Verifique sua conexão com a internet e tente novamente", false);

        httpRequestTask.onPostExecute(()->{
            ClienteFiel cliente =(ClienteFiel) httpRequestTask.getRetorno();
            cliente.getCliente().setHashSenha(clienteFiel.getCliente().getHashSenha());
            ((Splash)activity).responseLoginSplashSuccess(cliente);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            ((Splash)activity).responseLoginSplashError(retorno);
        });

        return httpRequestTask;
    }

    /**
     * Posts for the full menu. The caller's loading flag is passed straight through. Only a
     * CardapioNovoFragment is called back; for any other fragment, both the result and the error
     * are read and ignored.
     */
    public HttpRequest obterCardapioCompletoNovoTeste(Fragment fragment, ClienteEstabelecimento clienteEstabelecimento, boolean loading)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/ObterCardapioCompletoV1";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(Cardapio.class, url,
                clienteEstabelecimento, "Falha ao obter cardápio.", loading);

        httpRequestTask.onPostExecute(()->{
            Cardapio cardapio = (Cardapio)httpRequestTask.getRetorno();
            // The instanceof check keeps a non-matching fragment from causing a
            // ClassCastException, unlike the unchecked casts in setCupom.
            if(fragment instanceof CardapioNovoFragment) {
                ((CardapioNovoFragment)fragment).responseCardapioSuccess(cardapio);
            }
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            if(fragment instanceof CardapioNovoFragment) {
                ((CardapioNovoFragment)fragment).responseCardapioError(retorno);
            }
        });

        return httpRequestTask;
    }

    /**
     * Registers a stamp and receives the updated card. The parameter is already typed as
     * ScannerFragment, so no cast is needed in the handlers.
     */
    public HttpRequest registrarSelo(ScannerFragment fragment, ClienteSelo clienteSelo)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/RegistrarSeloSeguro2";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(CartelaCliente.class, url,
                clienteSelo, "Falha ao registrar selo.", false);

        httpRequestTask.onPostExecute(new Runnable() {
            @Override
            public void run() {
                CartelaCliente cartela = (CartelaCliente)httpRequestTask.getRetorno();
                fragment.responseRegistroSuccess(cartela);
            }
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                fragment.responseRegistroError(retorno);
            }
        });

        return httpRequestTask;
    }

    /**
     * Fetches the client's addresses along with delivery fees. The reply type is Endereco[], which
     * the success handler turns into a list.
     */
    public HttpRequest obterEnderecos(EnderecosFragment fragment, ClienteEstabelecimento clienteEstabelecimento)
    {
        String url = Constantes.URL_SISTEMA + "cliente/ObterEnderecosComTaxaEntrega";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(Endereco[].class, url,
                clienteEstabelecimento, "Falha ao obter endereços.", true);

        httpRequestTask.onPostExecute(new Runnable() {
            @Override
            public void run() {
                Endereco[] retorno = (Endereco[])httpRequestTask.getRetorno();
                // Arrays.asList gives a fixed-size view; copying it into a new ArrayList gives the
                // fragment a list it can add to or remove from. A null array here makes
                // Arrays.asList throw NullPointerException.
                ArrayList<Endereco> enderecos = new ArrayList<>(Arrays.asList(retorno));
                fragment.responseEnderecosSuccess(enderecos);
            }
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                fragment.responseEnderecosError(retorno);
            }
        });

        // Set after the handlers are attached and before the task is returned. It is applied
        // together with the Endereco[] reply class.
        httpRequestTask.setForList(true);
        return httpRequestTask;
    }

    /**
     * Bare task for the client's orders, typed Pedido[] and marked as a list. The caller attaches
     * the handlers.
     */
    public HttpRequest obterPedidos(FragmentActivity activity, Cliente cliente)
    {
        String url = Constantes.URL_SISTEMA + "cliente/BuscarPedidosCliente";
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity).makeRequestPost(Pedido[].class, url, cliente,
                "Falha ao listar pedidos.", true);

        httpRequestTask.setForList(true);
        return httpRequestTask;
    }

    /**
     * Deletion goes through the same endpoint that saves addresses: the address is sent with ativo
     * set to false.
     */
    public HttpRequest deletarEndereco(EnderecosFragment fragment, Endereco endereco)
    {
        String url = Constantes.URL_SISTEMA + "cliente/CadastrarEnderecoCliente";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(Endereco.class, url,
                endereco, "Falha ao listar pedidos.", true);

        // Both setters change the same Endereco object that was handed to makeRequestPost as the
        // body, and the same object the success handler later passes back.
        endereco.setAtivo(false);
        // This needs a logged-in ClienteFiel with a Cliente in ApplicationContext; otherwise the
        // chain throws NullPointerException before the task is returned.
        endereco.setIdCliente(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());

        // The fragment gets the caller's local endereco, now marked inactive, rather than the
        // server reply.
        httpRequestTask.onPostExecute(new Runnable() {
            @Override
            public void run() {
                fragment.responseEnderecoDeletadoSuccess(endereco);
            }
        });

        // The fragment's error method takes no argument, so the DTO read here stays local.
        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            fragment.responseEnderecoDeletadoError();
        });

        return httpRequestTask;
    }

    /**
     * Posts the establishment to get its questionnaire. Success passes on a Questionario, and
     * failure passes on a DTO.
     */
    public HttpRequest obterQuestionario(AvaliacaoEstabelecimentoFragment fragment, Estabelecimento estabelecimento)
    {
        String url = Constantes.URL_SISTEMA + "avaliacao/Questionario";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(Questionario.class, url,
                estabelecimento, "Falha ao obter questionário.", true);

        httpRequestTask.onPostExecute(()->{
            Questionario questionario = (Questionario)httpRequestTask.getRetorno();
            fragment.responseQuestionarioSuccess(questionario);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            fragment.responseQuestionarioError(retorno);
        });

        return httpRequestTask;
    }

    /**
     * Uses HttpRequestIugu instead of HttpRequest, with an absolute address instead of
     * URL_SISTEMA. accountId goes to that client as an extra argument. The reply is typed
     * CartaoOnlineRetorno, and the caller attaches the handlers.
     */
    public HttpRequestIugu obterTokenCartaoCredito(CartaoCreditoFragment fragment, CartaoOnline cartao,
                                                   String accountId)
    {
        return HttpRequestIugu.getInstance(fragment.getActivity()).makeRequestPost(CartaoOnlineRetorno.class,
                    "https://api.iugu.com/v1/payment_token", cartao, "Falha ao cadastrar Cartão de Crédito.", accountId, true);
    }

    /**
     * Bare POST that saves a card for the client, typed CartaoCreditoCliente. The caller attaches
     * the handlers.
     */
    public HttpRequest cadastrarCartaoCliente(CartaoCreditoFragment fragment, CartaoCreditoCliente cartao)
    {
        String url = Constantes.URL_SISTEMA + "cliente/CadastrarCartaoCliente";
        return HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(CartaoCreditoCliente.class,
                url, cartao, "Falha no cadastro do cartão.", true);
    }

    /**
     * Returns null when the Address has no postal code or an empty one, so callers must check for
     * null before using the task. For example, getPostalCode() giving "" skips the request
     * entirely.
     */
    public HttpRequest obterEndereco(EnderecosFragment fragment, Address address)
    {
        String cep = address.getPostalCode();
        if(cep != null && !cep.isEmpty())
        {
            // The String overload below builds the GET and has already set a success handler that
            // passes null as the address.
            HttpRequest httpRequestTask = obterEndereco(fragment, cep);
            // This handler passes the original Address along with the CEP reply, so the fragment
            // can combine both. The error handler from the String overload stays in place.
            httpRequestTask.onPostExecute(new Runnable() {
                @Override
                public void run() {
                    RetornoCep retornoCep = (RetornoCep)httpRequestTask.getRetorno();
                    fragment.responseEnderecoCepSuccess(retornoCep, address);
                }
            });

            return httpRequestTask;
        }

        return null;
    }

    /**
     * Used directly and also by the Address overload above.
     */
    public HttpRequest obterEndereco(EnderecosFragment fragment, String cep) {
        // The cep is put into the path as given. For example, cep "01001000" yields URL_SISTEMA +
        // "comum/Cep/01001000". Nothing is trimmed or checked first.
        String url = Constantes.URL_SISTEMA + String.format("comum/Cep/%s", cep);
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestGet(RetornoCep.class, url,
                "Falha ao obter CEP", true);

        httpRequestTask.onPostExecute(new Runnable() {
            @Override
            public void run() {
                RetornoCep retornoCep = (RetornoCep) httpRequestTask.getRetorno();
                fragment.responseEnderecoCepSuccess(retornoCep, null);
            }
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO) httpRequestTask.getRetorno();
                fragment.responseEnderecosCepError(retorno);
            }
        });

        return httpRequestTask;
    }

    /**
     * One endpoint serves both create and edit. No loading flag is set (false is passed).
     */
    public HttpRequest cadastrarEditarEndereco(EditarEnderecoFragment fragment, Endereco  endereco)
    {
        String url = Constantes.URL_SISTEMA + "cliente/CadastrarEnderecoCliente";
        HttpRequest httpRequestTask= HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(Endereco.class, url,
                endereco, "Falha ao cadastrar/editar endereço", false);

        httpRequestTask.onPostExecute(new Runnable() {
            @Override
            public void run() {
                Endereco retorno  = (Endereco) httpRequestTask.getRetorno();
                // A non-null id on the address passed in means an edit, null means a new address;
                // the flag is read from the caller's object, not from the server's reply.
                fragment.responseEnderecoSuccess(retorno, endereco.getId() != null);
            }
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                fragment.responseEnderecoError(retorno);
            }
        });

        return  httpRequestTask;
    }

    /**
     * Posts the questionnaire answers. Success passes the server's RespostaQuestionario to the
     * fragment, and failure passes a DTO.
     */
    public HttpRequest enviarRespostaQuestionario(AvaliacaoEstabelecimentoFragment fragment,
                                                  RespostaQuestionario respostaQuestionario)
    {
        String url = Constantes.URL_SISTEMA + "avaliacao/FormularioRespostaAtualizado";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(RespostaQuestionario.class,
                url, respostaQuestionario, "Falha ao enviar formulário", true);

        httpRequestTask.onPostExecute(()->{
            RespostaQuestionario resposta = (RespostaQuestionario)httpRequestTask.getRetorno();
            fragment.responseRespostaQuestionarioSuccess(resposta);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            fragment.responseRespostaQuestionarioError(retorno);
        });

        return httpRequestTask;
    }

    public HttpRequest cadastrarPedido(@NonNull FragmentActivity activity, Pedido pedido)
    {
        String url = Constantes.URL_SISTEMA + "cliente/CadastrarPedido";
        return HttpRequest.getInstance(activity).makeRequestPost(Pedido.class, url,
                pedido, "Falha ao cadastrar pedido", true);
    }

    /**
     * Bare POST of the order to update its status. incVisible is passed through as the last
     * argument.
     */
    public HttpRequest atualizarStatusPedido(Activity activity, Pedido pedido, boolean incVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/AtualizarStatusPedido";
        return HttpRequest.getInstance(null).makeRequestPost(Pedido.class, url,
                pedido, "Falha ao atualizar status do pedido", incVisible);
    }

    /**
     * The id is joined to the path by string concatenation. For example, 42 gives
     * ".../cliente/ObterStatusPedido/42"; a null Long gives the text "null" in the path.
     */
    public HttpRequest obterStatusPedido(FragmentActivity activity, Long idPedido, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/ObterStatusPedido/" + idPedido;
        return HttpRequest.getInstance(activity).makeRequestGet(StatusPedido.class, url,
                "Falha ao obter status do pedido", incrVisible);
    }

    /**
     * Same GET as the Long overload, but taking the id from the Pedido. A null pedido throws
     * NullPointerException at getId().
     */
    public HttpRequest obterStatusPedido(FragmentActivity activity, Pedido pedido, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/ObterStatusPedido/" + pedido.getId();
        return HttpRequest.getInstance(activity).makeRequestGet(StatusPedido.class, url,
                "Falha ao obter status do pedido", incrVisible);
    }

    /**
     * GET of the full order by its id, typed Pedido. The caller's flag is passed as the last
     * argument.
     */
    public HttpRequest obterPedido(FragmentActivity activity, Pedido pedido, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/ObterPedido/" + pedido.getId();
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity).makeRequestGet(Pedido.class, url,
                "Falha ao obter status do pedido", incrVisible);

        httpRequestTask.onPostExecute(()->{

        });

        httpRequestTask.onError(()->{

        });

        return httpRequestTask;
    }

    /**
     * Saves a user from either the sign-up screen or the my-data fragment. The handlers repeat the
     * activity-null test to pick which one to notify.
     */
    public HttpRequest cadastrarUsuario(TelaCadastroUsuario activity, MeusDadosFragment meusDadosFragment,
                                        Cliente cliente, boolean incVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/CadastrarUsuario";
        // When activity is null, the context comes from meusDadosFragment, which then must be
        // non-null; the same choice picks which screen gets the result.
        HttpRequest httpRequestTask = HttpRequest.getInstance((activity == null)? meusDadosFragment.getActivity() : activity ).
                makeRequestPost(Cliente.class, url, cliente, "Falha ao obter cadastrar usuário", incVisible);


        httpRequestTask.onPostExecute(()->{
            Cliente cli = (Cliente)httpRequestTask.getRetorno();
            if(activity != null)
                activity.cadastrarUsuarioSuccess(cli);
            else
                meusDadosFragment.cadastrarUsuarioSuccess(cli);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            if(activity != null)
                activity.cadastrarUsuarioError(retorno);
            else
                meusDadosFragment.cadastrarUsuarioError(retorno);
        });

        return httpRequestTask;
    }

    /**
     * Bare POST that cancels the given order. incrVisible is passed through.
     */
    public HttpRequest cancelarPedido(FragmentActivity activity, Pedido pedido, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/CancelarPedido";
        return HttpRequest.getInstance(activity).makeRequestPost(Pedido.class, url,
                pedido, "Falha ao cancelar pedido", incrVisible);
    }

    /**
     * Fetches the client's saved cards as an array, then copies them into a growable ArrayList as
     * obterEnderecos does. The task is marked as a list before it is returned.
     */
    public HttpRequest obterCartoesCliente(ListaCartaoCreditoFragment fragment, Cliente cliente)
    {
        String url = Constantes.URL_SISTEMA + "cliente/ObterCartoesCredito";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(CartaoCreditoCliente[].class,
                url, cliente, "Falha ao obter cartoes de credito", true);

        httpRequestTask.onPostExecute(()->{
            CartaoCreditoCliente[] cartoes = (CartaoCreditoCliente[])httpRequestTask.getRetorno();
            ArrayList<CartaoCreditoCliente> arrayList = new ArrayList<>(Arrays.asList(cartoes));
            fragment.obterCartoesSuccess(arrayList);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            fragment.obterCartoesError(retorno);
        });

        httpRequestTask.setForList(true);
        return httpRequestTask;
    }

    /**
     * Posts the card to delete, with CartaoCreditoCliente[] as the reply type. Success calls the
     * fragment with null instead of reading the reply, and the error handler only reads the DTO.
     */
    public HttpRequest deletarCartaoCredito(ListaCartaoCreditoFragment fragment, CartaoCreditoCliente cartao, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/DeletarCartaoCredito";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).
                makeRequestPost(CartaoCreditoCliente[].class, url, cartao, "Falha ao deletar cartão de crédito", true);

        httpRequestTask.onPostExecute(()->{
            fragment.deletarCartaoCreditoSuccess(null);
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
        });

        return httpRequestTask;
    }

    /**
     * Bare POST that fetches the client record for the my-data fragment. The caller attaches the
     * handlers.
     */
    public HttpRequest obterCliente(MeusDadosFragment fragment, Cliente cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/ObterCliente";
        return HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(Cliente.class, url,
                cliente, "Falha ao obter cliente", incrVisible);
    }

    /**
     * Re-runs the login without oauth from a fragment to refresh the stored session. The caller's
     * password hash is copied onto the reply first.
     */
    public HttpRequest refreshComumAntigo(Fragment fragment, ClienteFiel clienteFiel, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/Login";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(ClienteFiel.class,
                url, clienteFiel, "Ocorreu algum erro inesperado. Verifique sua conexão com a internet e tente novamente", incrVisible);

        httpRequestTask.onPostExecute(()->{
            ClienteFiel cliente = (ClienteFiel)httpRequestTask.getRetorno();
            cliente.getCliente().setHashSenha(clienteFiel.getCliente().getHashSenha());
            // Replaces the global ClienteFiel. Every later read through ApplicationContext, such
            // as the client id in deletarEndereco, sees this reply.
            ApplicationContext.getInstance().setClienteFiel(cliente);
            if(!(fragment instanceof ScannerFragment) && !(fragment instanceof MeusSelosFragment))
            {

            }
            else
            {

            }
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                if(!(fragment instanceof ScannerFragment) && !(fragment instanceof MeusSelosFragment))
                {

                }
                else
                {

                }
            }
        });

        return httpRequestTask;
    }

    /**
     * Same refresh as refreshComumAntigo but against the oauth Login path. Both copy the hash and
     * then store the reply globally.
     */
    public HttpRequest refreshComum(Fragment fragment, ClienteFiel clienteFiel, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/Login";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(ClienteFiel.class,
                url, clienteFiel, "Ocorreu algum erro inesperado. Verifique sua conexão com a internet e tente novamente", incrVisible);

        httpRequestTask.onPostExecute(()->{
            ClienteFiel cliente = (ClienteFiel)httpRequestTask.getRetorno();
            cliente.getCliente().setHashSenha(clienteFiel.getCliente().getHashSenha());
            // After this point, ApplicationContext holds the reply with the caller's hash, not the
            // ClienteFiel that was sent.
            ApplicationContext.getInstance().setClienteFiel(cliente);
            if(!(fragment instanceof ScannerFragment) && !(fragment instanceof MeusSelosFragment))
            {

            }
            else
            {

            }
        });

        httpRequestTask.onError(new Runnable() {
            @Override
            public void run() {
                DTO retorno = (DTO)httpRequestTask.getRetorno();
                if(!(fragment instanceof ScannerFragment) && !(fragment instanceof MeusSelosFragment))
                {

                }
                else
                {

                }
            }
        });

        return httpRequestTask;
    }

    /**
     * Posts the delivery rating. Both handlers report back through responseAvaliacaoPedidoSuccess:
     * the success one with the AvaliacaoDelivery, the error one with the DTO.
     */
    public HttpRequest avaliarPedido(AvaliacaoPedidoFragment fragment, AvaliacaoDelivery delivery, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "avaliacao/AvaliarPedido";
        HttpRequest httpRequestTask = HttpRequest.getInstance(fragment.getActivity()).makeRequestPost(AvaliacaoDelivery.class,
                url, delivery, "Tivemos um probleminha ao enviar a sua avaliação", incrVisible);

        httpRequestTask.onPostExecute(new Runnable() {
            @Override
            public void run() {
                AvaliacaoDelivery avaliacaoDelivery = (AvaliacaoDelivery) httpRequestTask.getRetorno();
                fragment.responseAvaliacaoPedidoSuccess(avaliacaoDelivery);
            }
        });

        httpRequestTask.onError(()->{
            DTO retorno = (DTO)httpRequestTask.getRetorno();
            fragment.responseAvaliacaoPedidoSuccess(retorno);
        });

        return httpRequestTask;
    }

    /**
     * Posts the client with the device token. Success only writes a line to standard output.
     */
    public HttpRequest salvarTokenFirebase(ManagerActivity activity, Cliente cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/AtualizarDispositivoUsuario";
        HttpRequest httpRequestTask = HttpRequest.getInstance(activity).makeRequestPost(Cliente.class, url, cliente,
                "", incrVisible);

        httpRequestTask.onPostExecute(()->{
            System.out.println("########## Salvo novo token Firebase ##########");
        });

        httpRequestTask.onError(()->{

        });

        return httpRequestTask;
    }

    /**
     * Builds a CartelaCliente that carries only the given client id as its body, then posts it to
     * release the card.
     */
    public HttpRequest resgatarCartela(FragmentActivity activity, Long idCliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/LiberarCartela";

        CartelaCliente cliente = new CartelaCliente();
        cliente.setId(idCliente);

        return HttpRequest.getInstance(activity).makeRequestPost(CartelaCliente.class, url, cliente,
                "Falha ao liberar cartela!", incrVisible);
    }

    /**
     * Bare POST that redeems the gift described by the given BrindeCliente. The caller attaches
     * the handlers.
     */
    public HttpRequest resgatarBrinde(FragmentActivity activity, BrindeCliente cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/ResgatarBrinde";

        return HttpRequest.getInstance(activity).makeRequestPost(BrindeCliente.class, url, cliente,
                "Falha ao resgatar brinde!", incrVisible);
    }

    /**
     * Asks the server to send a verification code by WhatsApp. The reply is typed TokenRetorno.
     */
    public HttpRequest sendCodigoVerificacaoWhatsApp(FragmentActivity activity, ClienteFiel cliente,
                                                     boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/GerarChaveTelefoneWhatsApp";

        // The code goes to the phone only; the server checks it at sign-in.
        return HttpRequest.getInstance(activity).makeRequestPost(TokenRetorno.class, url, cliente,
                "Falha ao enviar WhatsApp!", incrVisible);
    }

    /**
     * The SMS variant of the method above: it hits a different path but uses the same TokenRetorno
     * reply type.
     */
    public HttpRequest sendCodigoVerificacaoSms(FragmentActivity activity, ClienteFiel cliente,
                                                boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/GerarChaveTelefoneSms";

        return HttpRequest.getInstance(activity).makeRequestPost(TokenRetorno.class, url, cliente,
                "Falha ao enviar WhatsApp!", incrVisible);
    }

    /**
     * Posts the TokenCliente to authenticate. The reply is typed as an array of Cliente, but
     * setForList is not called here.
     */
    public HttpRequest validarCodigoLogin(FragmentActivity activity, TokenCliente cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/Autenticar";

        return HttpRequest.getInstance(activity).makeRequestPost(Cliente[].class, url, cliente,
                "Falha ao enviar gerar código SMS!", incrVisible);
    }

    /**
     * Bare POST to the same oauth Login path as requestLogin, without screen handlers, so the
     * caller decides what happens next.
     */
    public HttpRequest oauthLogin(FragmentActivity activity, ClienteFiel cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/Login";

        return HttpRequest.getInstance(activity).makeRequestPost(ClienteFiel.class, url, cliente,
                "Falha ao autenticar cliente!", incrVisible);
    }

    /**
     * Requests a numeric code by SMS. The reply is typed Cliente.
     */
    public HttpRequest oauthGerarCodigoNumeroSms(FragmentActivity activity, ClienteFiel cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/GerarCodigoNumeroSms";

        return HttpRequest.getInstance(activity).makeRequestPost(Cliente.class, url, cliente,
                "Falha ao enviar gerar código SMS!", incrVisible);
    }

    /**
     * WhatsApp counterpart of oauthGerarCodigoNumeroSms, with the same reply type.
     */
    public HttpRequest oauthGerarCodigoNumeroWhatsApp(FragmentActivity activity, ClienteFiel cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/GerarCodigoNumeroWhatsApp";

        return HttpRequest.getInstance(activity).makeRequestPost(Cliente.class, url, cliente,
                "Falha ao enviar gerar código WhatsApp!", incrVisible);
    }

    /**
     * Requests a code for a user who is not yet registered. The reply is typed Cliente.
     */
    public HttpRequest oauthGerarCodigoNumeroNovoUsuario(FragmentActivity activity, ClienteFiel cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "clientefiel/oauth/GerarCodigoNumeroNovoUsuario";

        return HttpRequest.getInstance(activity).makeRequestPost(Cliente.class, url, cliente,
                "Falha ao enviar gerar código!", incrVisible);
    }

    /**
     * Bare POST that resets the password for the given Cliente. The caller attaches the handlers.
     */
    public HttpRequest redefinirSenha(FragmentActivity activity, Cliente cliente, boolean incrVisible)
    {
        String url = Constantes.URL_SISTEMA + "cliente/RedefinirSenha";

        return HttpRequest.getInstance(activity).makeRequestPost(Cliente.class, url, cliente,
                "Falha ao redefinir senha!", incrVisible);
    }
}
