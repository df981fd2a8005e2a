/*
 * Carries an account as plain strings and implements Serializable so Java serialization can pass
 * it along.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable

data class AccountDto(
    val uuid: String,
    val label: String,
    val currency: String,
    val login: String
) : Serializable
