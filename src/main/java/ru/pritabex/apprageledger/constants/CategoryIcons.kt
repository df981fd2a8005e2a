/*
 * Maps category icon keys to image assets in the categories folder: keys lists the icons that
 * exist, drawable loads one with alias and fallback handling, and apply shows the result in an
 * ImageView.
 */
package ru.pritabex.apprageledger.constants

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

object CategoryIcons {
    const val DIR = "categories"
    const val INCOME = "CAT_INCOME"
    const val EXPENSE = "CAT_EXPENSE"
    const val FALLBACK = "CAT_MONEY"

    private val IMAGE_EXTENSIONS = setOf("png", "webp", "jpg", "jpeg")
    private val ALIASES = mapOf(
        "CAT_CREDIT_CARD" to "CAT_CREDIT_CART",
        "cat_money" to "CAT_MONEY",
    )

    fun keys(context: Context): List<String> {
        val names = context.assets.list(DIR) ?: return emptyList()
        // Keys are file names without their extension, so icon.png and icon.webp give one key.
        return names
            .filter { it.substringAfterLast('.', "").lowercase() in IMAGE_EXTENSIONS }
            .map { it.substringBeforeLast('.') }
            .distinct()
            .sorted()
    }

    fun drawable(context: Context, key: String?): Drawable? {
        // A key like "x/CAT_AUTO.png" becomes CAT_AUTO; a null or blank key becomes FALLBACK.
        val raw = key?.substringAfterLast('/')?.substringBeforeLast('.')
            ?.ifBlank { null }
            ?: FALLBACK
        val normalized = ALIASES[raw] ?: raw
        for (ext in IMAGE_EXTENSIONS) {
            val d = runCatching {
                context.assets.open("$DIR/$normalized.$ext").use { Drawable.createFromStream(it, normalized) }
            }.getOrNull()
            if (d != null) return d
        }
        // Recurses at most once, because the FALLBACK call returns null itself if no fallback
        // image loads.
        return if (normalized != FALLBACK) drawable(context, FALLBACK) else null
    }

    fun apply(imageView: ImageView, key: String?) {
        imageView.setImageDrawable(drawable(imageView.context, key ?: FALLBACK))
    }
}
