/*
 * Each validator is checked only through its return value: null means the input passes, and
 * anything else is the one message for the rule that failed, so these strings must match the
 * validators' wording exactly.
 */
package ru.pritabex.apprageledger.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ValidatorsTest {

    @Test
    fun passwordRulesReportTheFirstFailure() {
        assertEquals("Введите пароль", PasswordValidator.validate(""))
        assertEquals("Пароль должен содержать не менее 8 символов", PasswordValidator.validate("Ab1!"))
        // Nine characters with a lowercase letter, a digit and a symbol but no capital letter, so
        // only the letter-case rule fails.
        assertEquals(
            "Используйте буквы верхнего и нижнего регистра, а также цифры, символы",
            PasswordValidator.validate("abcdefg1!"),
        )
        assertNull(PasswordValidator.validate("Abcdefg1_"))
    }

    @Test
    fun loginAndEmailRules() {
        assertEquals("Введите логин", IdentityValidator.validateLogin("  "))
        assertEquals("Логин не более 30 символов", IdentityValidator.validateLogin("a".repeat(31)))
        assertEquals("Логин не должен содержать пробелы", IdentityValidator.validateLogin("a b"))
        assertNull(IdentityValidator.validateLogin("user_1"))
        // A blank email passes, unlike a blank login, so email stays optional.
        assertNull(IdentityValidator.validateEmail("  "))
        assertNull(IdentityValidator.validateEmail("john.doe@mail.example.ru"))
        assertEquals("Некорректный email", IdentityValidator.validateEmail("john@-mail.ru"))
        assertEquals("Некорректный email", IdentityValidator.validateEmail("john@mail.r"))
    }
}
