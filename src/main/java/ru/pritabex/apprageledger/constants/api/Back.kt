/*
 * Builds the base URL once, when the object is first accessed.
 */
package ru.pritabex.apprageledger.constants.api

object Back {
    /**
     * Appends a slash only when missing, so "x" becomes "x/" while "x/" stays unchanged.
     */
    private fun ensureTrailingSlash(url: String): String {
        return if (url.endsWith("/")) url else "$url/"
    }

    val BASE_URL: String = ensureTrailingSlash("https://backend.example/")
}
