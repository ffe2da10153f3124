/*
 * Builds two lazily created OkHttp clients. Both use a 10-second connect timeout, 30-second read
 * and write timeouts, an x-api-key header step, an error-reporting interceptor and BASIC logging.
 * One client takes the key from AppConfig and the authorized one from the held Token. The error
 * interceptor maps status codes and thrown exceptions to ConnectionErrorListener callbacks. It
 * then passes the response or exception on unchanged, so callers still see the original outcome.
 */
package com.valvolor.chat.core.api

import android.util.Log
import app.config.AppConfig
import com.valvolor.chat.model.auth.Token
import com.squareup.moshi.JsonDataException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * errorListener receives failures from both clients, while token is dereferenced only by the
 * authorized client.
 */
class HttpClientHolder(
    private var errorListener: ConnectionErrorListener,
    private var token: Token?
) {

    /**
     * Built on first use by buildHttpClient, which sends the AppConfig token as
     * x-api-key.
     */
    private val httpClient by lazy { buildHttpClient() }

    /**
     * Built on first use by buildAuthorizedHttpClient; token is read on every request and must be non-null
     * then.
     */
    val authorizedHttpClient by lazy {  buildAuthorizedHttpClient() }


    private fun addApiKey(chain: Interceptor.Chain): Response {

        var builder = chain.request().newBuilder()
        // header() replaces any x-api-key value already on the request instead of adding a second
        // one.
        builder = builder.header("x-api-key", AppConfig.instance.token)
        return chain.proceed(builder.build())
    }
    private fun addTokenHeader(chain: Interceptor.Chain, token: Token): Response {
        var builder = chain.request().newBuilder()
        builder = builder.header("x-api-key", token.apiKey)
        return chain.proceed(builder.build())
    }

    private fun addLoggingInterceptor(builder: OkHttpClient.Builder) {
        val interceptor = HttpLoggingInterceptor()
        // BASIC logs only request and response lines, not headers or bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        builder.addInterceptor(interceptor)
    }

    private fun buildAuthorizedHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)

        // Application interceptors run in the order they are added, so this header is set before
        // handleResponseErrors and logging see the request.
        builder.addInterceptor(Interceptor { chain: Interceptor.Chain ->
            addTokenHeader(
                chain,
                token!!
            )
        })

        builder.addInterceptor(Interceptor { chain: Interceptor.Chain -> handleResponseErrors(chain) })
        addLoggingInterceptor(builder)

        return builder.build()
    }

    /**
     * 401 goes to onSessionTimeout, 404 to onServerUnreachable, any other unsuccessful response
     * to onServerError; the response is still returned.
     */
    private fun handleResponseErrors(chain: Interceptor.Chain): Response? {
        return try {
            val response = chain.proceed(chain.request())

            if (response.code() == 401) {
                // peekBody copies the body without consuming it, so the caller can still read the
                // returned response.
                val responseBody = response.peekBody(Long.MAX_VALUE)
                Log.e(HttpClientHolder::class.java.simpleName, "Session invalid")
                errorListener.onSessionTimeout(responseBody.string())
            }

            else if (response.code() == 404) {
                val responseBody = response.peekBody(Long.MAX_VALUE)
                Log.e(HttpClientHolder::class.java.simpleName, "Unreachable server")
                errorListener.onServerUnreachable(responseBody.string())
            } else if (!response.isSuccessful) {
                val responseBody = response.peekBody(Long.MAX_VALUE)
                Log.e(HttpClientHolder::class.java.simpleName, "Server error")
                errorListener.onServerError(responseBody.string())
            }

            response
        } catch (exception: SocketTimeoutException) {
            Log.e(HttpClientHolder::class.java.simpleName, "Socket timeout")
            exception.printStackTrace()
            errorListener.onTimeout()
            throw exception
        } catch (exception: JsonDataException) {
            Log.e(HttpClientHolder::class.java.simpleName, "Malformed JSON")
            errorListener.onMalformedJson()
            throw exception
        } catch (e: Exception) {
            Log.e(HttpClientHolder::class.java.simpleName, "Generic error")
            // is it cancellation exception?
            if (e.message?.contains("Canceled") == true) {
                // ignore
            } else {
                errorListener.onServerError("")
            }
            throw e
        }
    }

    private fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)

        // The error handler is added before the api-key step here, the reverse of the order in
        // buildAuthorizedHttpClient.
        builder.addInterceptor(Interceptor { chain: Interceptor.Chain -> handleResponseErrors(chain) })

        // Because handleResponseErrors calls chain.proceed, this step still runs downstream of it
        // and the key is on the request that is sent.
        builder.addInterceptor(Interceptor { chain: Interceptor.Chain -> addApiKey(chain) })

        addLoggingInterceptor(builder)

        return builder.build()
    }

}
