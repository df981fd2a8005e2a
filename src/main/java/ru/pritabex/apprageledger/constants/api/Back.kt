/*
 * Builds the base URL on each read. The system property "apprageledger.server" (e.g.
 * "http://127.0.0.1:8080", set by the host side for the local stand-in server) replaces the
 * default server for the backend and the update check; without it the defaults stay.
 */
package ru.pritabex.apprageledger.constants.api

object Back {
    /**
     * Appends a slash only when missing, so "x" becomes "x/" while "x/" stays unchanged.
     */
    private fun ensureTrailingSlash(url: String): String {
        return if (url.endsWith("/")) url else "$url/"
    }

    /** The server set on the host side, or null for the defaults. */
    val SERVER: String? get() = System.getProperty("apprageledger.server")

    val BASE_URL: String get() = ensureTrailingSlash(SERVER ?: "https://backend.example/")
}
