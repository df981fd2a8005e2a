/*
 * isFilled rejects whitespace-only fields, while isNotFilled treats them as filled.
 */
package ru.pritabex.apprageledger.utils

fun isFilled(vararg fields: String): Boolean {
    return fields.all { it.isNotBlank() }
}

fun isNotFilled(vararg fields: String): Boolean {
    return fields.any { it.isEmpty() }
}

// The same checks called on one field (callers write text.isFilled()).
fun String.isFilled(): Boolean = isFilled(this)

fun String.isNotFilled(): Boolean = isNotFilled(this)
