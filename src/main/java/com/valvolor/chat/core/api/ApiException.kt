/*
 * Pairs an ApiError with an optional message, empty by default.
 */
package com.valvolor.chat.core.api

class ApiException(private val apiError: ApiError, private val message: String? = "")
