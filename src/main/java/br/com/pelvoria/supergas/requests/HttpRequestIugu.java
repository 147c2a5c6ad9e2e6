package br.com.pelvoria.supergas.requests;

import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A call to the card-token service (Iugu). Its JSON uses snake_case field names, so bodies and
 * replies go through Gson, which maps the models' field names; the rest works as in HttpRequest.
 */
public class HttpRequestIugu extends HttpRequest
{
    /**
     * Gson maps JSON keys to the models' field names, so those fields must keep the service's
     * snake_case names.
     */
    private final Gson gson = new Gson();
    private String accountId;

    private HttpRequestIugu(FragmentActivity activity)
    {
        super(activity);
    }

    public static HttpRequestIugu getInstance(FragmentActivity activity)
    {
        // A new object on every call, so the accountId of one request never carries over to
        // another.
        return new HttpRequestIugu(activity);
    }

    /**
     * accountId goes as the user of an HTTP Basic Authorization header.
     */
    public HttpRequestIugu makeRequestPost(Class<?> tipoRetorno, String url, Object corpo, String mensagemErro,
                                           String accountId, boolean exibirCarregando)
    {
        // Set before preparar, because prepararConexao reads this field to build the Authorization
        // header.
        this.accountId = accountId;
        preparar("POST", tipoRetorno, url, corpo, mensagemErro, exibirCarregando);
        return this;
    }

    /**
     * The system property "supergas.iugu.url", when set, replaces the service's URL (it points the
     * call at the stand-in on this machine).
     */
    @Override
    protected String obterUrl(String url)
    {
        return System.getProperty("supergas.iugu.url", url);
    }

    @Override
    protected void prepararConexao(HttpURLConnection conexao)
    {
        // Basic auth with accountId as the user and an empty password: "abc" is sent as Base64 of
        // "abc:". NO_WRAP keeps the header value on one line.
        byte[] usuario = (accountId + ":").getBytes(StandardCharsets.UTF_8);
        conexao.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(usuario, Base64.NO_WRAP));
    }

    @Override
    protected String escrever(Object corpo)
    {
        return gson.toJson(corpo);
    }

    @Override
    protected Object decodificar(String json, Class<?> classe, boolean aceitarObjetoUnico)
    {
        // aceitarObjetoUnico is not used here; the reply is always read as one object of classe.
        return gson.fromJson(json, classe);
    }
}
