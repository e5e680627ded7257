/*
 * Builds the Retrofit client for JalvoMexApi, resolving the base URL when it is built and decoding
 * JSON bodies with a plain Moshi instance.
 */
package com.jalvomex.tv

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiFactory {
    const val DEFAULT_BASE_URL = "https://media-backend.example/api/v1/"

    /** The one setting for the backend: system property jalvomex.apiBaseUrl, else the default. */
    val baseUrl: String get() = System.getProperty("jalvomex.apiBaseUrl", DEFAULT_BASE_URL)

    /**
     * Each call builds a fresh OkHttp client, Moshi and API proxy, reading baseUrl once, so a
     * later property change affects only later calls.
     */
    fun create(): JalvoMexApi {
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val client = OkHttpClient.Builder().addInterceptor(logging).build()
        val moshi = Moshi.Builder().build()
        // Retrofit rejects a base URL whose path lacks a trailing "/", so an override through
        // jalvomex.apiBaseUrl must keep it.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(JalvoMexApi::class.java)
    }
}
