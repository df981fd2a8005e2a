/*
 * Waits 300 ms, then calls syncNow with false.
 */
package ru.pritabex.apprageledger

import kotlinx.coroutines.delay

/**
 * Синхронизация после экрана подписки с небольшой задержкой.
 */
internal suspend fun CalendarActivity.syncAfterSubscription() {
  delay(300)
  syncNow(false)
}
