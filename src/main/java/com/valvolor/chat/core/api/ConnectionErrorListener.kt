/*
 * Receives the failures that HttpClientHolder's error interceptor detects, one callback per kind.
 */
package com.valvolor.chat.core.api

interface ConnectionErrorListener {

    fun onSessionTimeout(message: String)

    fun onTimeout()

    fun onMalformedJson()

    fun onServerError(message: String?)

    fun onServerUnreachable(message: String?)
}
