/*
 * Pairs a string resource title with the asset path of a legal text.
 */
package ru.pritabex.apprageledger.constants

import androidx.annotation.StringRes

data class LegalDocument(
    @param:StringRes val titleRes: Int,
    val asset: String,
)
