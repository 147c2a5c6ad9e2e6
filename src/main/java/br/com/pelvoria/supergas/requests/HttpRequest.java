package br.com.pelvoria.supergas.requests;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.view.Loading;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One call to the server: built by Request, given its handlers, then execute(). The call runs on
 * its own thread; the one success handler or the one error handler runs on the main thread.
 */
public class HttpRequest
{
    /**
     * In milliseconds: 30 s to connect and 30 s for each read. It does not limit the call as a
     * whole.
     */
    private static final int TEMPO_LIMITE = 30000;
    /**
     * One mapper is shared by all requests. It is only read after this setup, so calls on separate
     * threads can use it at once.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final FragmentActivity activity;
    private final Handler principal = new Handler(Looper.getMainLooper());

    private Class<?> tipoRetorno;
    private String metodo;
    private String url;
    private Object corpo;
    private String mensagemErro;
    private boolean exibirCarregando;
    private boolean forList;

    private Runnable acaoSucesso;
    private Runnable acaoErro;
    /**
     * Written on the worker thread before executou is set, then read by the handlers on the main
     * thread.
     */
    private volatile Object retorno;
    private volatile boolean executou;

    protected HttpRequest(FragmentActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The activity may be null (services); then no loading dialog is shown.
     */
    public static HttpRequest getInstance(FragmentActivity activity)
    {
        return new HttpRequest(activity);
    }

    public HttpRequest makeRequestPost(Class<?> tipoRetorno, String url, Object corpo, String mensagemErro,
                                       boolean exibirCarregando)
    {
        preparar("POST", tipoRetorno, url, corpo, mensagemErro, exibirCarregando);
        return this;
    }

    public HttpRequest makeRequestGet(Class<?> tipoRetorno, String url, String mensagemErro, boolean exibirCarregando)
    {
        preparar("GET", tipoRetorno, url, null, mensagemErro, exibirCarregando);
        return this;
    }

    protected void preparar(String metodo, Class<?> tipoRetorno, String url, Object corpo, String mensagemErro,
                            boolean exibirCarregando)
    {
        this.metodo = metodo;
        this.tipoRetorno = tipoRetorno;
        this.url = url;
        this.corpo = corpo;
        this.mensagemErro = mensagemErro;
        this.exibirCarregando = exibirCarregando;
    }

    /**
     * Replaces any success handler set before.
     */
    public void onPostExecute(Runnable acaoSucesso)
    {
        this.acaoSucesso = acaoSucesso;
    }

    /**
     * Replaces any error handler set before.
     */
    public void onError(Runnable acaoErro)
    {
        this.acaoErro = acaoErro;
    }

    /**
     * The reply is a JSON array (the result class is an array class). Without it, an array class
     * also takes a single object as a one-element array.
     */
    public void setForList(boolean forList)
    {
        this.forList = forList;
    }

    /**
     * The decoded reply after success; after a failure a DTO (an instance of the result class when
     * that is a DTO) whose mensagem is the server's message or else the request's error message.
     */
    public Object getRetorno()
    {
        return retorno;
    }

    public boolean isExecutou()
    {
        return executou;
    }

    /**
     * Call this after makeRequestGet or makeRequestPost, which set metodo and tipoRetorno. It
     * returns at once.
     */
    public void execute()
    {
        final Loading loading = (exibirCarregando && activity != null) ? new Loading() : null;
        if (loading != null)
        {
            // Posted before the worker starts, so on the single main queue it always runs before
            // the dismiss posted after the call.
            principal.post(() -> loading.show(activity.getSupportFragmentManager()));
        }

        new Thread(() -> {
            boolean sucesso = chamar();
            // Set before the handler is posted, so isExecutou can be true while the handler has
            // not yet run.
            executou = true;
            principal.post(() -> {
                if (loading != null)
                {
                    loading.dismiss();
                }
                // Handlers are read here, when the call ends. One set after execute() still runs
                // if it was set before then. A null handler is skipped.
                Runnable acao = sucesso ? acaoSucesso : acaoErro;
                if (acao != null)
                {
                    acao.run();
                }
            });
        }).start();
    }

    /**
     * Makes the call and sets retorno; false on any failure.
     */
    private boolean chamar()
    {
        String resposta = null;
        try
        {
            HttpURLConnection conexao = (HttpURLConnection) new URL(obterUrl(url)).openConnection();
            conexao.setConnectTimeout(TEMPO_LIMITE);
            conexao.setReadTimeout(TEMPO_LIMITE);
            conexao.setRequestMethod(metodo);
            conexao.setRequestProperty("Accept", "application/json");
            // Subclass headers go in before the body is written, because HttpURLConnection refuses
            // request properties once connected.
            prepararConexao(conexao);
            // Only a non-null corpo sends a body, so GET requests carry none.
            if (corpo != null)
            {
                conexao.setDoOutput(true);
                conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream saida = conexao.getOutputStream())
                {
                    saida.write(escrever(corpo).getBytes(StandardCharsets.UTF_8));
                }
            }

            int status = conexao.getResponseCode();
            // Any 2xx is success. Other codes still read the error body, so the server's mensagem
            // can reach criarErro.
            boolean ok = status >= 200 && status < 300;
            // getErrorStream gives null when there is no body. ler then returns null, and the
            // request's own message is used.
            resposta = ler(ok ? conexao.getInputStream() : conexao.getErrorStream());
            conexao.disconnect();
            if (ok)
            {
                // If decoding fails here, the exception goes to the catch below. A 2xx with an
                // unreadable body then ends as an error carrying that body.
                retorno = decodificar(resposta, tipoRetorno, !forList && tipoRetorno.isArray());
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached on a non-2xx status and on any exception. resposta is null when the failure came
        // before the body was read.
        retorno = criarErro(resposta);
        return false;
    }

    private Object criarErro(String resposta)
    {
        // Only a DTO subclass is kept as the error's class. An array such as Cliente[].class falls
        // back to a plain DTO, so callers check instanceof before casting.
        Class<?> classe = DTO.class.isAssignableFrom(tipoRetorno) ? tipoRetorno : DTO.class;
        DTO erro = null;
        if (resposta != null && !resposta.trim().isEmpty())
        {
            try
            {
                erro = (DTO) decodificar(resposta, classe, false);
            }
            catch (Exception e)
            {
                // Not the server's {"mensagem": ...}: the request's own message is used.
            }
        }
        if (erro == null)
        {
            try
            {
                // Needs an accessible no-argument constructor. Otherwise a plain DTO is used.
                erro = (DTO) classe.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                erro = new DTO();
            }
        }

        // A non-empty server mensagem wins. A body {"mensagem":"x"} keeps "x", while an empty body
        // or "" gets mensagemErro.
        if (erro.getMensagem() == null || erro.getMensagem().isEmpty())
        {
            erro.setMensagem(mensagemErro);
        }
        return erro;
    }

    private static String ler(InputStream entrada) throws IOException
    {
        if (entrada == null)
        {
            return null;
        }
        // Closes the stream even when a read fails.
        try (InputStream in = entrada)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lidos;
            while ((lidos = in.read(buffer)) != -1)
            {
                bytes.write(buffer, 0, lidos);
            }
            // Always decoded as UTF-8, whatever charset the reply declares.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // The parts below differ for the card-token service (HttpRequestIugu).

    protected String obterUrl(String url)
    {
        return url;
    }

    protected void prepararConexao(HttpURLConnection conexao)
    {
    }

    protected String escrever(Object corpo) throws IOException
    {
        return MAPPER.writeValueAsString(corpo);
    }

    protected Object decodificar(String json, Class<?> classe, boolean aceitarObjetoUnico) throws IOException
    {
        ObjectReader leitor = MAPPER.readerFor(classe);
        if (aceitarObjetoUnico)
        {
            // with() returns a new reader, so the cached one from MAPPER stays unchanged.
            leitor = leitor.with(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        }
        return leitor.readValue(json);
    }
}
