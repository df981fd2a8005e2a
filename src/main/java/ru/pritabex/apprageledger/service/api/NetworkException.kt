package ru.pritabex.apprageledger.service.api

/**
 * Сетевые ошибки подключения к API
 */
class NetworkException(
    message: String,
    cause: Throwable? = null,
    val code: Int? = null
) : Exception(message, cause)
