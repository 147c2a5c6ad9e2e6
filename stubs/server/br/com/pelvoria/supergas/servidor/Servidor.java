/* Stand-in (stubs/) for the app's own server, which cannot be had here. It answers, on 127.0.0.1,
 * every call the app makes (requests/Request.java and requests/MyService.kt) from an in-memory
 * store (Armazem) seeded from stubs/server/seed.json, plus two things that are not the app's
 * server: the establishment's side (operador/AtualizarStatusPedido) and a plain stand-in for the
 * card-token (billing) service (iugu/v1/payment_token). The app reaches it with the system
 * properties supergas.url = getUrlBase() and supergas.iugu.url = getUrlTokenCartao(). */
package br.com.pelvoria.supergas.servidor;

import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.AvaliacaoDelivery;
import br.com.pelvoria.supergas.model.BrindeCliente;
import br.com.pelvoria.supergas.model.CartaoCreditoCliente;
import br.com.pelvoria.supergas.model.CartaoOnline;
import br.com.pelvoria.supergas.model.CartelaCliente;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteEstabelecimento;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.ClienteSelo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.Questionario;
import br.com.pelvoria.supergas.model.RespostaQuestionario;
import br.com.pelvoria.supergas.model.StatusPedido;
import br.com.pelvoria.supergas.view.TokenCliente;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Servidor
{
    public static final Path SEED_PADRAO = Paths.get("stubs/server/seed.json");
    public static final String CAMINHO_TOKEN_CARTAO = "iugu/v1/payment_token";

    /** Property names as the app's models give them; dates as epoch milliseconds. */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private interface Rota
    {
        Object atender(InputStream corpo) throws IOException;
    }

    private final Armazem armazem;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Rota> rotasPost = new HashMap<>();
    /** By the path up to its last "/"; the rest of the path is the parameter. */
    private final Map<String, Function<String, Object>> rotasGet = new HashMap<>();

    /** Port 0 takes a free port. Call iniciar() to serve. */
    public Servidor(int porta) throws IOException
    {
        this(porta, SEED_PADRAO);
    }

    public Servidor(int porta, Path seed) throws IOException
    {
        armazem = new Armazem(MAPPER, seed);
        registrarRotas();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
        http.createContext("/", this::atender);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "servidor-substituto");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
    }

    public Servidor iniciar()
    {
        http.start();
        return this;
    }

    public void parar()
    {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPorta()
    {
        return http.getAddress().getPort();
    }

    /** The value for Constantes.URL_SISTEMA (system property supergas.url), ending in "/". */
    public String getUrlBase()
    {
        return "http://127.0.0.1:" + getPorta() + "/";
    }

    /** The value for the system property supergas.iugu.url. */
    public String getUrlTokenCartao()
    {
        return getUrlBase() + CAMINHO_TOKEN_CARTAO;
    }

    public Armazem getArmazem()
    {
        return armazem;
    }

    /** The card-token service approves cards only after this is set by a test. */
    public void setAprovarCartoes(boolean aprovarCartoes)
    {
        armazem.setAprovarCartoes(aprovarCartoes);
    }

    /** The establishment's side, as a Java call for tests. */
    public StatusPedido atualizarStatusPedido(long idPedido, int status)
    {
        StatusPedido dados = new StatusPedido();
        dados.setIdPedido(idPedido);
        dados.setStatus(status);
        return armazem.atualizarStatusOperador(dados);
    }

    private void registrarRotas()
    {
        Armazem a = armazem;
        post("clientefiel/AplicativoDados", AplicativoDados.class, a::aplicativoDados);
        post("clientefiel/Login", ClienteFiel.class, a::login);
        post("clientefiel/oauth/Login", ClienteFiel.class, a::login);
        post("clientefiel/oauth/GerarChaveTelefoneWhatsApp", ClienteFiel.class, a::gerarChaveTelefone);
        post("clientefiel/oauth/GerarChaveTelefoneSms", ClienteFiel.class, a::gerarChaveTelefone);
        post("clientefiel/oauth/GerarCodigoNumeroSms", ClienteFiel.class, c -> a.gerarCodigoNumero(c, true));
        post("clientefiel/oauth/GerarCodigoNumeroWhatsApp", ClienteFiel.class, c -> a.gerarCodigoNumero(c, false));
        post("clientefiel/oauth/GerarCodigoNumeroNovoUsuario", ClienteFiel.class, c -> a.gerarCodigoNumero(c, true));
        post("clientefiel/oauth/Autenticar", TokenCliente.class, a::autenticar);
        post("cliente/VerificarTelefoneCliente", Cliente.class, a::verificarTelefoneCliente);
        post("cliente/CadastrarUsuario", Cliente.class, a::cadastrarUsuario);
        post("cliente/ObterCliente", Cliente.class, a::obterCliente);
        post("cliente/AtualizarDispositivoUsuario", Cliente.class, a::atualizarDispositivo);
        post("cliente/RedefinirSenha", Cliente.class, a::redefinirSenha);
        post("cliente/CadastrarEnderecoCliente", Endereco.class, a::cadastrarEndereco);
        post("cliente/ObterEnderecosComTaxaEntrega", ClienteEstabelecimento.class, a::enderecosComTaxaEntrega);
        rotasGet.put("comum/Cep/", a::cep);
        post("clientefiel/ObterCardapioCompletoV1", ClienteEstabelecimento.class, a::cardapio);
        post("cliente/ObterCupomDescontoCompleto", Pedido.class, a::cupom);
        post("cliente/CadastrarPedido", Pedido.class, a::cadastrarPedido);
        post("cliente/BuscarPedidosCliente", Cliente.class, a::pedidosCliente);
        rotasGet.put("cliente/ObterPedido/", id -> a.obterPedido(idPedido(id)));
        rotasGet.put("cliente/ObterStatusPedido/", id -> a.statusPedido(idPedido(id)));
        post("cliente/AtualizarStatusPedido", Pedido.class, a::atualizarStatusPedido);
        post("cliente/CancelarPedido", Pedido.class, a::cancelarPedido);
        post("cliente/ObterCartoesCredito", Cliente.class, a::cartoesCliente);
        post("cliente/CadastrarCartaoCliente", CartaoCreditoCliente.class, a::cadastrarCartao);
        post("cliente/DeletarCartaoCredito", CartaoCreditoCliente.class, a::deletarCartao);
        post("clientefiel/RegistrarSeloSeguro2", ClienteSelo.class, a::registrarSelo);
        post("clientefiel/LiberarCartela", CartelaCliente.class, a::liberarCartela);
        post("clientefiel/ResgatarBrinde", BrindeCliente.class, a::resgatarBrinde);
        post("avaliacao/Questionario", Estabelecimento.class, a::questionario);
        post("avaliacao/FormularioRespostaAtualizado", RespostaQuestionario.class, a::responderQuestionario);
        post("avaliacao/AvaliarPedido", AvaliacaoDelivery.class, a::avaliarPedido);
        post("operador/AtualizarStatusPedido", StatusPedido.class, a::atualizarStatusOperador);
        post(CAMINHO_TOKEN_CARTAO, CartaoOnline.class, a::tokenCartao);
    }

    private <T> void post(String caminho, Class<T> tipo, Function<T, Object> acao)
    {
        rotasPost.put(caminho, corpo -> acao.apply(MAPPER.readValue(corpo, tipo)));
    }

    private static long idPedido(String texto)
    {
        try {
            return Long.parseLong(texto);
        } catch (NumberFormatException e) {
            throw new Armazem.Falha(400, "Pedido inválido.");
        }
    }

    private void atender(HttpExchange troca) throws IOException
    {
        int status = 200;
        Object resposta;
        try {
            synchronized (armazem) {
                resposta = despachar(troca);
            }
        } catch (Armazem.Falha f) {
            status = f.status;
            resposta = erro(f.getMessage());
        } catch (JsonProcessingException e) {
            status = 400;
            resposta = erro("Dados inválidos na requisição.");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            resposta = erro("Erro inesperado no servidor.");
        }
        byte[] saida = MAPPER.writeValueAsBytes(resposta);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(status, saida.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(saida);
        }
    }

    private Object despachar(HttpExchange troca) throws IOException
    {
        String caminho = troca.getRequestURI().getPath().replaceFirst("^/+", "");
        int barra = caminho.lastIndexOf('/') + 1;
        Function<String, Object> get = rotasGet.get(caminho.substring(0, barra));
        if ("POST".equals(troca.getRequestMethod()) && rotasPost.containsKey(caminho)) {
            return rotasPost.get(caminho).atender(troca.getRequestBody());
        } else if ("GET".equals(troca.getRequestMethod()) && get != null && barra < caminho.length()) {
            return get.apply(caminho.substring(barra));
        }
        throw new Armazem.Falha(404, "Serviço não encontrado.");
    }

    private static DTO erro(String mensagem)
    {
        DTO dto = new DTO();
        dto.setMensagem(mensagem);
        return dto;
    }

    /** Args: [port (default 8080)] [seed file (default stubs/server/seed.json)]. */
    public static void main(String[] args) throws IOException
    {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : SEED_PADRAO;
        Servidor servidor = new Servidor(porta, seed).iniciar();
        System.out.println("Servidor substituto ouvindo em " + servidor.getUrlBase());
        System.out.println("  -Dsupergas.url=" + servidor.getUrlBase());
        System.out.println("  -Dsupergas.iugu.url=" + servidor.getUrlTokenCartao());
    }
}
