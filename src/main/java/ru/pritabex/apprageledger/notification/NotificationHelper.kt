/*
 * Builds and posts the app's reminder notifications on one high-importance channel. Every show
 * method follows the same path. It builds an explicit Intent to NotificationRouterActivity that
 * carries the login plus routing extras. It wraps that Intent in an immutable PendingIntent,
 * builds a NotificationCompat in the shared group, and then calls notify. Within each call the
 * PendingIntent request code equals the notification ID. Both come from a fixed base plus an
 * offset from an id or a string hash, so reposting with the same key replaces the earlier
 * notification and its extras. On API 26+ createNotificationChannel must run before any post,
 * because the builders only name CHANNEL_ID.
 */
package ru.pritabex.apprageledger.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.time.LocalDate
import ru.pritabex.apprageledger.NotificationRouterActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.credit.CreditFormat

/**
 * Creates notification channels and manages notification display.
 */
object NotificationHelper {

	/**
	 * Shared by channel creation and every builder; posts to an ID with no created channel are not
	 * shown on API 26+.
	 */
	private const val CHANNEL_ID = "daily_reminders"
	/**
	 * Base of the motivational ID range: 7000 plus reminderId % 1000, which gives 6001..7999
	 * because the remainder keeps the sign of a negative id.
	 */
	private const val NOTIFICATION_BASE_ID = 7000
	/**
	 * Every notification here uses this key, so the system can bundle them together.
	 */
	private const val GROUP_KEY = "daily_reminders_group"

	/**
	 * Creates the daily-reminders notification channel.
	 * Safe to call multiple times — no-op if channel already exists.
	 */
	fun createNotificationChannel(context: Context) {
		// On API 26+ the channel's IMPORTANCE_HIGH decides heads-up display, and the builders'
		// setPriority calls only take effect on older versions.
		val channel = NotificationChannel(
			CHANNEL_ID,
			"Ежедневные напоминания",
			NotificationManager.IMPORTANCE_HIGH,
		).apply {
			description = "Напоминания о запланированных операциях"
		}
		// The !! throws if the service is unavailable, whereas the show methods other than the
		// motivational one use ?. and skip silently.
		val manager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!
		// Calling this again with an existing ID does not duplicate the channel; it can update the
		// name and description but not the importance.
		manager.createNotificationChannel(channel)
	}

	/**
	 * Shows a motivational notification for the given login.
	 *
	 * @param reminderId Unique ID for the notification (used as notification ID offset)
	 */
	fun showMotivationalNotification(
		context: Context,
		reminderId: Long,
		login: String,
	) {
		// NEW_TASK is required when the context is not an Activity, such as a receiver or worker.
		// CLEAR_TOP brings an existing router instance forward instead of stacking another one.
		val intent = Intent(context, NotificationRouterActivity::class.java).apply {
			putExtra("notification_login", login)
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
		}
		// Example: reminderId 12345 gives 12345 % 1000 = 345, so the code is 7345. Reusing a code
		// with FLAG_UPDATE_CURRENT overwrites the stored extras, and FLAG_IMMUTABLE is mandatory
		// on API 31+.
		val pendingIntent = PendingIntent.getActivity(
			context,
			(NOTIFICATION_BASE_ID + (reminderId % 1000)).toInt(),
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
		)

		// random() throws on an empty list, so phrases must stay non-empty.
		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle("ГроссБух")
			.setContentText(phrases.random())
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setAutoCancel(true)
			.setGroup(GROUP_KEY)
			.setContentIntent(pendingIntent)
			.build()

		val manager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!
		// Uses the same expression as the request code, so a repeat for the same reminderId
		// replaces the shown notification rather than adding one.
		manager.notify((NOTIFICATION_BASE_ID + (reminderId % 1000)).toInt(), notification)
	}

	/**
	 * Reminds the user to update cashback categories.
	 */
	fun showCashbackNotification(context: Context, login: String) {
		val intent = Intent(context, NotificationRouterActivity::class.java).apply {
			putExtra("notification_login", login)
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
		}
		// Fixed code 8000 means only one cashback reminder exists at a time, and each new post
		// replaces it.
		val pendingIntent = PendingIntent.getActivity(
			context,
			8000,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
		)

		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle("ГроссБух")
			.setContentText("Пора обновить категории кэшбэка")
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setAutoCancel(true)
			.setGroup(GROUP_KEY)
			.setContentIntent(pendingIntent)
			.build()

		// If the manager is unavailable, nothing is posted and no error is raised.
		ContextCompat.getSystemService(context, NotificationManager::class.java)
			?.notify(8000, notification)
	}

	/**
	 * Challenge reminder with a random phrase; tapping it opens the transfer for the challenge [key].
	 */
	fun showChallengeNotification(
		context: Context,
		login: String,
		key: String,
		title: String,
	) {
		// The key and the transfer flag let the router open the transfer for this specific
		// challenge, not just the app.
		val intent = Intent(context, NotificationRouterActivity::class.java).apply {
			putExtra("notification_login", login)
			putExtra("notification_challenge_key", key)
			putExtra("notification_challenge_transfer", true)
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
		}
		// Kotlin % keeps the sign, so the range is 9101..10899. For example, a hashCode of -1234
		// gives -334 + 10000 = 9666. Keys whose hashes share a remainder overwrite each other.
		val pendingIntent = PendingIntent.getActivity(
			context,
			key.hashCode() % 900 + 10000,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
		)

		// The phrase is picked once so the collapsed text and the BigTextStyle text match.
		val text = challengePhrases.random()
		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle(title)
			.setContentText(text)
			.setStyle(NotificationCompat.BigTextStyle().bigText(text))
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setAutoCancel(true)
			.setGroup(GROUP_KEY)
			.setContentIntent(pendingIntent)
			.build()

		ContextCompat.getSystemService(context, NotificationManager::class.java)
			?.notify(
				key.hashCode() % 900 + 10000,
				notification,
			)
	}

	/**
	 * Warranty-end reminder; tapping it routes to the warranty list via the
	 * notification_open_warranties extra.
	 */
	fun showWarrantyNotification(
		context: Context,
		login: String,
		title: String,
		endDate: LocalDate,
	) {
		val intent = Intent(context, NotificationRouterActivity::class.java).apply {
			putExtra("notification_login", login)
			putExtra("notification_open_warranties", true)
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
		}
		// The title hash gives a range of 15101..16899, so reposting for the same title replaces
		// the earlier warranty notice.
		val pendingIntent = PendingIntent.getActivity(
			context,
			title.hashCode() % 900 + 16000,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
		)
		val text = "Гарантия на «$title» заканчивается ${CreditFormat.date(endDate)}"
		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle("Гарантия заканчивается")
			.setContentText(text)
			.setStyle(NotificationCompat.BigTextStyle().bigText(text))
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setAutoCancel(true)
			.setGroup(GROUP_KEY)
			.setContentIntent(pendingIntent)
			.build()
		ContextCompat.getSystemService(context, NotificationManager::class.java)
			?.notify(title.hashCode() % 900 + 16000, notification)
	}

	/**
	 * Upcoming-charge reminder for a tracked subscription; tapping it opens the subscriptions
	 * screen.
	 */
	fun showTrackedSubscriptionNotification(
		context: Context,
		login: String,
		title: String,
		date: LocalDate,
		price: Double?,
	) {
		val intent = Intent(context, NotificationRouterActivity::class.java).apply {
			putExtra("notification_login", login)
			putExtra("notification_open_subscriptions", true)
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
		}
		// This range is 11201..12799; it uses % 800 rather than % 900 like the other hash-based
		// methods.
		val pendingIntent = PendingIntent.getActivity(
			context,
			title.hashCode() % 800 + 12000,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
		)
		// A null price yields an empty suffix, so the text ends at the date, for example "«X»
		// спишется" followed by the date.
		val amountPart = price?.let { " · ${CreditFormat.money(it)}" }.orEmpty()
		val text = "«$title» спишется ${CreditFormat.date(date)}$amountPart"
		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle("Скоро списание")
			.setContentText(text)
			.setStyle(NotificationCompat.BigTextStyle().bigText(text))
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setAutoCancel(true)
			.setGroup(GROUP_KEY)
			.setContentIntent(pendingIntent)
			.build()
		ContextCompat.getSystemService(context, NotificationManager::class.java)
			?.notify(title.hashCode() % 800 + 12000, notification)
	}

	/**
	 * Credit payment reminder; only the login is passed, so the router receives no screen-specific
	 * extra.
	 */
	fun showCreditNotification(
		context: Context,
		login: String,
		title: String,
		amount: Double,
		date: LocalDate?,
	) {
		val intent = Intent(context, NotificationRouterActivity::class.java).apply {
			putExtra("notification_login", login)
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
		}
		// The title hash gives a range of 13101..14899, which stays clear of the other reminder
		// ranges and the fixed cashback code 8000.
		val pendingIntent = PendingIntent.getActivity(
			context,
			title.hashCode() % 900 + 14000,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
		)
		val text = buildString {
			append(title)
			append(": платёж ")
			append(CreditFormat.money(amount))
			// A null date drops both the separator and the date, leaving "title: платёж amount".
			if (date != null) append(" · ").append(CreditFormat.date(date))
		}
		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle("ГроссБух")
			.setContentText(text)
			.setStyle(NotificationCompat.BigTextStyle().bigText(text))
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setAutoCancel(true)
			.setGroup(GROUP_KEY)
			.setContentIntent(pendingIntent)
			.build()
		ContextCompat.getSystemService(context, NotificationManager::class.java)
			?.notify(title.hashCode() % 900 + 14000, notification)
	}

	/**
	 * Used only by showChallengeNotification via random(), so it must stay non-empty.
	 */
	val challengePhrases = listOf(
		"Копейка рубль бережёт — пополни счёт сегодня 🙂",
		"Не забудь отложить хотя бы немного на счёт челленджа",
		"Один маленький перевод — и серия дней продолжится",
		"Сегодня ещё нет пополнения. Исправь это 😉",
		"Твой челлендж ждёт пополнения — даже 10 рублей важны",
	)

	/**
	 * Drawn from at random for each motivational notification, so it must stay non-empty.
	 */
	val phrases = listOf(
		"📱 Загляни — сегодня есть финансовые записи",
		"📊 Проверь движение средств за сегодня",
		"🔔 Сегодня запланированы платежи — посмотри",
		"✅ Зайди и отметь выполненные платежи",
		"📌 Сегодня есть что внести в учёт",
		"👆 Открой приложение — там финансы на сегодня",
		"📝 Не забудь проверить сегодняшние поступления и траты",
		"🎯 Посмотри, что запланировано в бюджете на сегодня",
		"📅 В твоём календаре есть финансовые события",
		"💼 Сегодняшние платежи и доходы ждут тебя",
		"💼 Финансы не спят, пора ими заняться",
		"📒 Открой список финансовых записей на сегодня",
		"🔍 Проверь, какие транзакции запланированы на сегодня",
		"📎 У тебя незавершённые финансовые операции сегодня",
		"📱 Загляни в список — сегодня есть движение денег",
		"📊 Сегодня день учёта: посмотри доходы и расходы",
		"✅ Отметь выполненные финансовые записи за сегодня",
		"📋 Твой финансовый план на сегодня готов к просмотру",
		"🔔 Напоминание: проверь баланс и операции",
		"🔔 Пора заняться домашним бюджетом",
		"📅 Сегодня в графике: учёт личных финансов",
	)
}
