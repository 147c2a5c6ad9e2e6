/*
 * Builds one Retrofit client per instance, with the system base URL and Jackson JSON conversion,
 * and provides MyService implementations from it.
 */
package br.com.pelvoria.supergas.requests

import br.com.pelvoria.supergas.utils.Constantes

import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitInitializer {	
	private val retrofit: Retrofit = Retrofit.Builder()
		.baseUrl(Constantes.URL_SISTEMA)
		.addConverterFactory(JacksonConverterFactory.create())
		.build()
	/**
	 * Each call creates a new proxy backed by this instance's client.
	 */
	fun myService(): MyService {
		return retrofit.create(MyService::class.java)
	}
}
