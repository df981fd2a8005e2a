/*
 * Turns a bank key into an icon Drawable. The key is cut at its first dot, and "base" maps to a
 * bundled resource. Any other key is looked up in assets by trying each extension in order: raster
 * files are decoded, while SVGs are rasterised into a square bitmap. Successful asset loads go
 * into a thread-safe map, so later calls skip file access. Any miss or failure falls through to
 * the shared fallback resource.
 */
package ru.pritabex.apprageledger.constants

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.caverock.androidsvg.SVG
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import ru.pritabex.apprageledger.R

/**
 * Иконки банков из `assets/ic_banks/`: ключ банка подставляется в `ic_banks/{key}.webp`,
 * а если файла нет, пробуем png/jpg/jpeg/svg. Для `base` берётся иконка из ресурсов; если ни одного
 * файла не нашлось или ключ пустой — показываем запасную иконку.
 */
object BankIcons {

    private const val DIR = "ic_banks"

    /** Расширения, которые ищем по очереди. */
    private val extensions = listOf("webp", "png", "jpg", "jpeg", "svg")

    /** Уже загруженные иконки по ключу банка — не перечитываем и не перерисовываем каждый раз. */
    private val cache = ConcurrentHashMap<String, Drawable>()

    /** Поставить в [imageView] иконку для банка [key] (или запасную, если файла нет). */
    fun apply(imageView: ImageView, key: String?) {
        imageView.setImageDrawable(drawable(imageView.context, key))
    }

    /** Та же иконка, но как [Drawable]; null только если нет даже запасной иконки. */
    fun drawable(context: Context, key: String?): Drawable? {
        // Everything from the first dot is dropped, so "sber.png" and "sber" resolve alike. A
        // null, empty or blank result skips straight to the fallback.
        val normalized = key?.substringBefore('.')?.takeIf { it.isNotBlank() }

        if (normalized != null) {
            // The base icon comes from resources and is never cached. If that resource is missing,
            // the fallback is returned instead.
            if (normalized == "base") return ContextCompat.getDrawable(context, R.drawable.icon_base_bank)
                ?: fallback(context)

            // The cache is checked before any asset access, so a key that loaded once never
            // reopens files.
            cache[normalized]?.let { return it }

            for (ext in extensions) {
                // runCatching turns any exception, such as a missing file or an unparsable SVG,
                // into null, and decodeStream can also yield null. Either way the loop moves on to
                // the next extension, and use closes the stream in every case.
                val drawable = runCatching {
                    context.assets.open("$DIR/$normalized.$ext").use { stream ->
                        if (ext == "svg") {
                            renderSvg(stream)
                        } else {
                            BitmapFactory.decodeStream(stream)?.let { BitmapDrawable(context.resources, it) }
                        }
                    }
                }.getOrNull()

                // Only hits are cached, so a key with no matching file is searched in assets again
                // on every call.
                if (drawable != null) {
                    cache[normalized] = drawable
                    return drawable
                }
            }
        }

        return fallback(context)
    }

    /** Рисует SVG в фиксированный бокс с сохранением пропорций, чтобы не было искажений. */
    private fun renderSvg(stream: InputStream): Drawable {
        val svg = SVG.getFromInputStream(stream)

        // A missing or non-positive document size becomes 64, which keeps the scale division
        // finite.
        val width = svg.documentWidth.takeIf { it > 0f } ?: 64f
        val height = svg.documentHeight.takeIf { it > 0f } ?: 64f
        val boxSize = 96

        val bitmap = android.graphics.Bitmap.createBitmap(boxSize, boxSize, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Uniform scale that fits the larger side. Example: a 200×100 SVG gives min(0.48, 0.96) =
        // 0.48, so it is drawn 96×48 with left 0 and top 24, centred without stretching.
        val scale = min(boxSize / width, boxSize / height)
        val left = (boxSize - width * scale) / 2f
        val top = (boxSize - height * scale) / 2f

        canvas.save()
        canvas.translate(left, top)
        canvas.scale(scale, scale)
        svg.renderToCanvas(canvas)
        canvas.restore()

        return BitmapDrawable(null, bitmap)
    }

    private fun fallback(context: Context): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.icon_cash_back)
}
