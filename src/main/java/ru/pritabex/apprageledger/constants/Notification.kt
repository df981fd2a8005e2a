/*
 * User-facing message texts, each split into two lines by a newline.
 */
package ru.pritabex.apprageledger.constants

object Notification {
    const val BACK_OUT = "Неожиданная ошибка\nОбратитесь в поддержку"
    const val SERVER_OUT = "Нет связи с сервером\nПродолжайте 😉"
}
