/*
 * Builds a Retrofit client for the AppConfig HTTP base URL on the OkHttpClient the caller passes
 * in, with RxJava2 call adapters and Moshi JSON conversion. Each getClient call builds a new Moshi
 * and Retrofit. Moshi turns JSON null strings into empty strings and parses dates as RFC 3339.
 */
package com.valvolor.chat.core.api

import app.config.AppConfig
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {

    fun getClient(httpClient: OkHttpClient): Retrofit {
        val baseUrl = AppConfig.instance.getHttpUrl()

        // NullToEmptyStringAdapter is registered first, so Moshi prefers it over later factories
        // for String values.
        val moshi = Moshi.Builder()
            .add(NullToEmptyStringAdapter)
            .add(KotlinJsonAdapterFactory())
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    object NullToEmptyStringAdapter {
        @FromJson
        fun fromJson(reader: JsonReader): String {
            return if (reader.peek() != JsonReader.Token.NULL) {
                reader.nextString()
            } else {
                // The null token must be consumed so the reader moves past it before returning the
                // empty string.
                reader.nextNull<Any>()
                ""
            }
        }
    }
}
