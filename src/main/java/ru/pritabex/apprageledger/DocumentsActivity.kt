/*
 * Shows the legal documents: with no extra, the list of LegalDocuments.ALL as buttons; with
 * EXTRA_DOCUMENT, that document's title and its text read from the assets.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.pritabex.apprageledger.constants.LegalDocuments
import ru.pritabex.apprageledger.databinding.ActivityDocumentBinding
import ru.pritabex.apprageledger.databinding.ActivityDocumentsBinding

class DocumentsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getOrNull gives null both when the extra is missing (the default -1) and when the index
        // is past the end of LegalDocuments.ALL, so either case falls through to the list screen
        // instead of throwing.
        val document = LegalDocuments.ALL.getOrNull(intent.getIntExtra(EXTRA_DOCUMENT, -1))
        if (document != null) {
            val binding = ActivityDocumentBinding.inflate(layoutInflater)
            setContentView(binding.root)
            binding.documentTitle.setText(document.titleRes)
            // use closes the reader even when reading fails; an asset name that does not exist
            // makes assets.open throw before any text is shown.
            binding.documentText.text = assets.open(document.asset).bufferedReader().use { it.readText() }
            return
        }
        val binding = ActivityDocumentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Buttons pair with LegalDocuments.ALL by position: button 1 shows ALL[1] and passes 1 as
        // the extra. ALL needs at least three entries or the indexing throws.
        listOf(binding.legalTermsButton, binding.legalOfferButton, binding.legalPrivacyButton)
            .forEachIndexed { index, button ->
                button.setText(LegalDocuments.ALL[index].titleRes)
                button.setOnClickListener {
                    // Starts another instance of this same activity, which takes the
                    // single-document branch because the extra now holds a valid index.
                    startActivity(Intent(this, DocumentsActivity::class.java).putExtra(EXTRA_DOCUMENT, index))
                }
            }
    }

    companion object {
        const val EXTRA_DOCUMENT = "extra_document"
    }
}
