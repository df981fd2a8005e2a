/*
 * One row of the auth method dialog: its mode, texts and icon resource.
 */
package ru.pritabex.apprageledger.utils

import ru.pritabex.apprageledger.security.QuickLoginMode

data class AuthMethodOption(
    val mode: QuickLoginMode,
    val title: String,
    val subtitle: String,
    val iconRes: Int
)
