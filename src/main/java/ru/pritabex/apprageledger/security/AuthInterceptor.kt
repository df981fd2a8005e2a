/*
 * Adds the saved access token as a Bearer Authorization header to outgoing OkHttp requests,
 * reading CredentialStore on each call so that a newly saved or cleared session applies to the
 * next request.
 */
package ru.pritabex.apprageledger.security

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Подставляет Bearer-токен в каждый запрос к backend.
 * Если заголовок уже задан вызывающим кодом - не переопределяет.
 */
class AuthInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = CredentialStore.get(context)?.accessToken
        // A header the caller already set is kept as it is.
        if (request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        if (token.isNullOrBlank()) {
            return chain.proceed(request)
        }
        val authed = request.newBuilder()
            .header("Authorization", "Bearer $token")
            .build()
        return chain.proceed(authed)
    }
}
