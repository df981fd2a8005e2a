/*
 * Checks login and email input and returns the first failing rule's error message, or null when
 * the input is valid.
 */
package ru.pritabex.apprageledger.utils

object IdentityValidator {

    /**
     * A lookahead limits the part before @ to 64 characters, and the domain must end in a label of
     * at least two letters.
     */
    private val EMAIL = Regex(
        "^(?=.{1,64}@)[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*@[^-][A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"
    )

    /** Логин: обязателен, не длиннее 30, без пробелов. */
    fun validateLogin(login: String): String? {
        if (login.isBlank()) return "Введите логин"
        if (login.length > 30) return "Логин не более 30 символов"
        if (login.any { it.isWhitespace() }) return "Логин не должен содержать пробелы"
        return null
    }

    /** Email: опционален, но если заполнен — должен пройти формат. */
    fun validateEmail(email: String?): String? {
        // A null or whitespace-only email counts as absent and passes.
        val e = email?.trim().orEmpty()
        if (e.isEmpty()) return null
        return if (EMAIL.matches(e)) null else "Некорректный email"
    }

}
