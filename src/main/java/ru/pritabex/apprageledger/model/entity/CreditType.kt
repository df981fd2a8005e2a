/*
 * Credit kinds with their display titles.
 */
package ru.pritabex.apprageledger.model.entity

enum class CreditType(val title: String) {
    MORTGAGE("Ипотека"),
    AUTO("Автокредит"),
    CONSUMER("Потребительский");

    companion object {
        /**
         * Matches names exactly; null or unknown values fall back to CONSUMER.
         */
        fun from(value: String?): CreditType =
            entries.firstOrNull { it.name == value } ?: CONSUMER
    }
}
