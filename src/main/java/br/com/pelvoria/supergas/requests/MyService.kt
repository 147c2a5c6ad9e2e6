/*
 * Declares the Retrofit HTTP endpoints for customer, order, verification-code and app-data calls.
 * RetrofitInitializer builds the implementation. Each method only returns a Call, and no request
 * is sent until the caller executes or enqueues it. POST methods send their argument as the body
 * through the Jackson converter, and GET methods put the order id into the URL path.
 */
package br.com.pelvoria.supergas.requests

import br.com.pelvoria.supergas.model.AplicativoDados
import br.com.pelvoria.supergas.model.Cliente
import br.com.pelvoria.supergas.model.ClienteFiel
import br.com.pelvoria.supergas.model.Pedido
import br.com.pelvoria.supergas.model.StatusPedido
import br.com.pelvoria.supergas.view.TokenRetorno

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MyService {
    @POST("cliente/VerificarTelefoneCliente")
    fun verificarTelefoneCliente(@Body cliente: Cliente): Call<Cliente>

    @POST("cliente/AtualizarStatusPedido")
    fun atualizarStatusPedido(@Body pedido: Pedido): Call<Pedido>

    /**
     * Returns a list of Pedido parsed from the response body.
     */
    @POST("cliente/BuscarPedidosCliente")
    fun obterPedidos(@Body cliente: Cliente): Call<ArrayList<Pedido>>

    /**
     * The id fills the {idPedido} placeholder, so 42 requests cliente/ObterStatusPedido/42 against
     * the base URL.
     */
    @GET("cliente/ObterStatusPedido/{idPedido}")
    fun getStatusPedido(@Path("idPedido") idPedido: Long): Call<StatusPedido>

    @GET("cliente/ObterPedido/{idPedido}")
    fun obterPedido(@Path("idPedido") idPedido: Long): Call<Pedido>

    /**
     * The same body and result type as sendSmsCode; only the endpoint differs.
     */
    @POST("clientefiel/oauth/GerarChaveTelefoneWhatsApp")
    fun sendWhatsAppCode(@Body clienteFiel: ClienteFiel): Call<TokenRetorno>

    @POST("clientefiel/oauth/GerarChaveTelefoneSms")
    fun sendSmsCode(@Body clienteFiel: ClienteFiel): Call<TokenRetorno>

    @POST("clientefiel/AplicativoDados")
    fun getAplicativoDados(@Body aplicativoDados: AplicativoDados): Call<AplicativoDados>
}
