/*
 * Handles the alarm CreditReminderScheduler sets ahead of a credit's next payment: posts the
 * payment reminder with the amount and date of that payment from the credit's schedule, while the
 * notification settings and the credit's own flag allow it, then re-arms the credits' alarms.
 */
package ru.pritabex.apprageledger.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.credit.CreditCalculator
import ru.pritabex.apprageledger.manager.CreditReminderScheduler
import ru.pritabex.apprageledger.notification.NotificationHelper
import ru.pritabex.apprageledger.repository.AppRepository

class CreditReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        val appContext = context.applicationContext

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val login = intent.getStringExtra(CreditReminderScheduler.EXTRA_LOGIN).orEmpty()
                val uuid = intent.getStringExtra(CreditReminderScheduler.EXTRA_CREDIT_UUID).orEmpty()
                if (login.isBlank() || uuid.isBlank()) return@launch

                val repository = AppRepository(appContext)
                if (!repository.getNotificationSettings(login).enabled) return@launch
                val credit = repository.getCredit(uuid, login) ?: return@launch
                if (credit.notifyEnabled) {
                    val early = repository.getEarlyRepayments(login, uuid)
                    val schedule = CreditCalculator.buildSchedule(credit, early, repository.getPaymentOverrides(login, uuid))
                    val date = CreditCalculator.nextPaymentDate(credit, early)
                    val amount = schedule.rows.firstOrNull { it.date == date }?.payment ?: schedule.monthlyPayment
                    NotificationHelper.showCreditNotification(appContext, login, credit.title, amount, date)
                }
                CreditReminderScheduler.reschedule(appContext)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
