/*
 * Builds an IRetrofitAPI client for a base URL given by the caller. Each getService call creates a
 * new Retrofit and OkHttp client, and all of them share one lenient Gson.
 */
package com.caldero.comm

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object BaseRetrofit {
	private val gson: Gson =
		GsonBuilder()
			.setLenient()
			.create()

	/**
	 * Retrofit.Builder rejects a baseUrl whose path does not end in "/".
	 */
	fun getService(baseUrl: String): IRetrofitAPI {
		return Retrofit.Builder()
			.baseUrl(baseUrl)
			.addConverterFactory(ScalarsConverterFactory.create())
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(createOkHttpClient())
			.build()
			.create(IRetrofitAPI::class.java)
	}

	private fun createOkHttpClient(): OkHttpClient {
		val builder = OkHttpClient().newBuilder()
			.connectTimeout(1L, TimeUnit.MINUTES)
			.readTimeout(30L, TimeUnit.SECONDS)
			.writeTimeout(15L, TimeUnit.SECONDS)

		val loggingInterceptor = HttpLoggingInterceptor()
		// NONE keeps request and response headers and bodies out of the log.
		loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

		builder.addInterceptor(loggingInterceptor)

		return builder.build()
	}
}
