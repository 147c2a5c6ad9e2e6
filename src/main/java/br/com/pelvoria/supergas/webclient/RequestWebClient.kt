/*
 * Wraps the MyService calls built by RetrofitInitializer so that screens get plain results instead
 * of Retrofit objects. Most operations use enqueue and hand the response body to a listener's
 * success, while onFailure reports null. The methods named Sync and the one-argument
 * atualizarStatusPedido instead block on execute and return the body directly. Only
 * verificarTelefoneCliente inspects the body and sends empty or error replies down the failure
 * path.
 */
package br.com.pelvoria.supergas.webclient

import br.com.pelvoria.supergas.model.AplicativoDados
import br.com.pelvoria.supergas.model.Cliente
import br.com.pelvoria.supergas.model.ClienteFiel
import br.com.pelvoria.supergas.model.Pedido
import br.com.pelvoria.supergas.model.StatusPedido
import br.com.pelvoria.supergas.requests.MyService
import br.com.pelvoria.supergas.requests.RetrofitInitializer
import br.com.pelvoria.supergas.utils.Util
import br.com.pelvoria.supergas.view.TokenRetorno
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestWebClient {

    /**
     * Each RequestWebClient builds its own service when it is constructed, and every method of
     * that instance shares it.
     */
    private val myService: MyService = RetrofitInitializer().myService()

    fun getAplicativoDados(aplicativoDados: AplicativoDados, responseAct: AplicativoDadosResponse?) {
        val call = myService.getAplicativoDados(aplicativoDados)
        call.enqueue(object : Callback<AplicativoDados?> {
            override fun onResponse(
                call: Call<AplicativoDados?>,
                response: Response<AplicativoDados?>
            ) {
                // Retrofit's body() is null for non-2xx replies and for empty bodies, so success
                // can receive null even though no exception occurred.
                val dados = response.body()
                responseAct?.success(dados)
            }

            // Network or conversion failures end here and reach failure without a body.
            override fun onFailure(call: Call<AplicativoDados?>, t: Throwable) {
                responseAct?.failure(null)
            }
        })
    }

    /**
     * Unlike its siblings this listener is non-null, so the callbacks call it directly without a
     * safe call.
     */
    fun getStatusPedido(idPedido: Long, responseAct: StatusPedidoResponse) {
        val call = myService.getStatusPedido(idPedido)
        call.enqueue(object : Callback<StatusPedido?> {
            override fun onResponse(call: Call<StatusPedido?>, response: Response<StatusPedido?>) {
                val statusPedido = response.body()
                responseAct.success(statusPedido)
            }

            override fun onFailure(call: Call<StatusPedido?>, t: Throwable) {
                responseAct.failure(null)
            }
        })
    }

    fun atualizarStatusPedido(pedido: Pedido, responseAct: PedidoResponse?) {
        val call = myService.atualizarStatusPedido(pedido)
        call.enqueue(object : Callback<Pedido?> {
            override fun onResponse(call: Call<Pedido?>, response: Response<Pedido?>) {
                val pedido = response.body()
                responseAct?.success(pedido)
            }

            override fun onFailure(call: Call<Pedido?>, t: Throwable) {
                responseAct?.failure(null)
            }
        })
    }

    /**
     * This overload runs on the calling thread and blocks until the reply arrives. Network errors
     * are thrown from execute rather than turned into a null, and an HTTP error status still comes
     * back as null.
     */
    fun atualizarStatusPedido(pedido: Pedido): Pedido? {
        val call = myService.atualizarStatusPedido(pedido)
        val response = call.execute()
        return response.body()
    }

    /**
     * Same blocking contract as the synchronous atualizarStatusPedido: it throws on network
     * failure and returns null for a non-2xx reply or an empty body.
     */
    fun obterPedidoSync(idPedido: Long): Pedido? {
        val call = myService.obterPedido(idPedido)
        val response = call.execute()
        return response.body()
    }

    fun obterPedido(idPedido: Long, responseAct: PedidoResponse?) {
        val call = myService.obterPedido(idPedido)
        call.enqueue(object : Callback<Pedido?> {
            override fun onResponse(call: Call<Pedido?>, response: Response<Pedido?>) {
                val pedido = response.body()
                responseAct?.success(pedido)
            }

            override fun onFailure(call: Call<Pedido?>, t: Throwable) {
                responseAct?.failure(null)
            }
        })
    }

    fun obterPedidos(cliente: Cliente, responseAct: PedidosListResponse?) {
        val call = myService.obterPedidos(cliente)
        // The list is nullable, so callers must handle a null list.
        call.enqueue(object : Callback<ArrayList<Pedido>?> {
            override fun onResponse(
                call: Call<ArrayList<Pedido>?>,
                response: Response<ArrayList<Pedido>?>
            ) {
                val pedidos = response.body()
                responseAct?.success(pedidos)
            }

            override fun onFailure(call: Call<ArrayList<Pedido>?>, t: Throwable) {
                responseAct?.failure(null)
            }
        })
    }

    /**
     * Blocking counterpart of getStatusPedido, so the caller receives the status as a return value
     * instead of through a listener.
     */
    fun getStatusPedidoSync(idPedido: Long): StatusPedido? {
        val call = myService.getStatusPedido(idPedido)
        val response = call.execute()
        return response.body()
    }

    /**
     * Posts the ClienteFiel and passes the returned TokenRetorno, or null, to the listener.
     */
    fun sendSmsCode(clienteFiel: ClienteFiel, responseAct: TokenRetornoResponse?) {
        val call = myService.sendSmsCode(clienteFiel)
        call.enqueue(object : Callback<TokenRetorno?> {
            override fun onResponse(
                call: Call<TokenRetorno?>,
                response: Response<TokenRetorno?>
            ) {
                val retorno = response.body()
                responseAct?.success(retorno)
            }

            override fun onFailure(call: Call<TokenRetorno?>, t: Throwable) {
                responseAct?.failure(null)
            }
        })
    }

    fun verificarTelefoneCliente(cliente: Cliente, responseAct: ClienteResponse?) {
        val call = myService.verificarTelefoneCliente(cliente)
        call.enqueue(object : Callback<Cliente?> {
            override fun onResponse(call: Call<Cliente?>, response: Response<Cliente?>) {
                val retorno = response.body()
                // An empty body or a body carrying an error is handled as a failure
                if (retorno == null || Util.possuiErroDto(retorno)) {
                    // Calling the local onFailure makes rejected replies and network errors share
                    // one path, so both set the same message. The new Throwable only satisfies the
                    // signature and is never read.
                    onFailure(call, Throwable())
                    return
                }
                responseAct?.success(retorno)
            }

            override fun onFailure(call: Call<Cliente?>, t: Throwable) {
                // Writes the message into the caller's own request object, so the failure listener
                // receives that Cliente rather than anything the server sent back.
                cliente.mensagem = "Não foi possível verificar este telefone"
                responseAct?.failure(cliente)
            }
        })
    }
}
