/*
 * Restyles every title in a NavigationView menu, recursing into submenus, by replacing it with a
 * SpannableString carrying one typeface, an absolute size and a colour. An entry counts as a
 * header when it is disabled or has no icon, and then it gets the header size and colour. Default
 * arguments are read from the view's resources and context at call time, so the menu must already
 * be inflated.
 */
package ru.pritabex.apprageledger.extension

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import com.google.android.material.navigation.NavigationView
import ru.pritabex.apprageledger.R

fun NavigationView.applyFontToAllItems(
  typeface: Typeface = resources.getFont(R.font.shantell),
  itemSizeSp: Int = 22,
  headerSizeSp: Int = 18,
  itemColor: Int = ContextCompat.getColor(context, R.color.soft_purple),
  headerColor: Int = ContextCompat.getColor(context, R.color.soft_purple)
) {
  val menu = this.menu

  fun applyStyling(item: MenuItem, sizeSp: Int, color: Int) {
    // Items with a null title are left untouched.
    val title = item.title?.toString() ?: return
    val spannable = SpannableString(title)
    spannable.setSpan(TypefaceSpan(typeface), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // Passing true makes the size count as dp, not pixels.
    spannable.setSpan(
      AbsoluteSizeSpan(sizeSp, true),
      0,
      title.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
      ForegroundColorSpan(color),
      0,
      title.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    item.title = spannable
  }

  fun applyStylingToMenu(menu: Menu) {
    for (i in 0 until menu.size()) {
      val item = menu.getItem(i)
      // Disabled items or items without an icon are styled as headers
      val isHeader = !(item.isEnabled && item.icon != null)

      // Submenu entries are styled first, and the item that owns the submenu is still styled
      // below.
      if (item.hasSubMenu()) {
        item.subMenu?.let {
          applyStylingToMenu(it)
        }
      }

      val iconSize: Int
      val iconColor: Int
      // For example, an enabled item with an icon gets 22 and itemColor, while a disabled one gets
      // 18. Both colours default to the same value, so by default only the size differs.
      if (isHeader) {
        iconSize = headerSizeSp
        iconColor = headerColor
      } else {
        iconSize = itemSizeSp
        iconColor = itemColor
      }
      applyStyling(item, iconSize, iconColor)
    }
  }

  applyStylingToMenu(menu)
}
