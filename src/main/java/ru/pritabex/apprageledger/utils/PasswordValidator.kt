/*
 * Returns an error message for an unacceptable password, or null when it passes; checks run in
 * order, so only the first failure is reported.
 */
package ru.pritabex.apprageledger.utils

import kotlin.text.Regex

object PasswordValidator {
    /**
     * Requires a lowercase letter, an uppercase letter, a digit, and a non-word character or
     * underscore, with at least 8 characters.
     */
    private val PASSWORD =
        Regex("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[\\W_]).{8,}$")

    fun validate(password: String): String? {
        return when {
            password.isEmpty() ->
                "Введите пароль"
            password.length < 8 ->
                "Пароль должен содержать не менее 8 символов"
            !PASSWORD.matches(password) ->
                "Используйте буквы верхнего и нижнего регистра, а также цифры, символы"
            else -> null
        }
    }

}
