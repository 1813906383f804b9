/*
 * Builds Retrofit proxies for API interfaces against one fixed HTTPS host. Requests use OkHttp
 * with 60-second connect, read and write timeouts, and Gson converts the JSON bodies. Each
 * createApi call builds a new OkHttpClient and Retrofit, so callers should keep the returned
 * service rather than recreate it.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.uitl

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkUtils {
    private const val baseUrl = "https://open.tiktokapis.com"
    /**
     * apiClass must be an interface, otherwise Retrofit.create throws IllegalArgumentException.
     */
    fun <T> createApi(apiClass: Class<T>): T {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Request bodies and headers carry client secrets and tokens, so only the request line is logged
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val okHttpClient =
            OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(
                60,
                TimeUnit.SECONDS
            )
                .writeTimeout(60, TimeUnit.SECONDS).addInterceptor(httpLoggingInterceptor)
                .build()
        val retrofit: Retrofit =
            Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build()
        return retrofit.create(apiClass)
    }
}
