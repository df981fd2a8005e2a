/*
 * Lists the legal texts with their title resources and asset paths, plus a version string for
 * them.
 */
package ru.pritabex.apprageledger.constants

import ru.pritabex.apprageledger.R

object LegalDocuments {
    const val VERSION = "1.5"

    val ALL = listOf(
        LegalDocument(R.string.legal_terms_title, "legal/terms.txt"),
        LegalDocument(R.string.legal_offer_title, "legal/offer.txt"),
        LegalDocument(R.string.legal_privacy_title, "legal/privacy.txt"),
    )
}
