/*
 * isFilled rejects whitespace-only fields, while isNotFilled treats them as filled.
 */
package ru.pritabex.apprageledger.utils

fun isFilled(vararg fields: String): Boolean {
    return fields.all { it.isNotBlank() }
}

fun isNotFilled(vararg fields: String): Boolean {
    return fields.all { it.isEmpty() }
}
