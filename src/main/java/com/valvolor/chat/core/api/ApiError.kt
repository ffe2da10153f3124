/*
 * Kinds of failure an API call can end in.
 */
package com.valvolor.chat.core.api

enum class ApiError {
    BAD_RESPONSE, MALFORMED_JSON, SESSION_TIMEOUT, CONNECTION_TIMEOUT, SERVER_ERROR, SERVER_UNREACHABLE
}
