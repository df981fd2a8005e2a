/*
 * Holds the notification screen's state for one login and turns user actions on reminders and the
 * cashback reminder into repository writes. Each action launches a coroutine in viewModelScope
 * that writes through AppRepository. It then calls refresh to rebuild the whole
 * NotificationsUiState from stored data, then ReminderScheduler.sync to reschedule. load must run
 * first: it stores the login, and actions that need it return early while it is blank. One-off
 * texts for the UI go out through messages.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.manager.ReminderScheduler
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.repository.AppRepository

class NotificationsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppRepository(application.applicationContext)
    private val _state = MutableStateFlow(NotificationsUiState())
    val state: StateFlow<NotificationsUiState> = _state.asStateFlow()
    /**
     * The single extra buffer slot lets one message wait for a slow collector without the emitting
     * coroutine suspending.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val messages: SharedFlow<String> = _messages.asSharedFlow()
    /**
     * Empty until load. While blank, setEnabled, add, the cashback setters and refresh do nothing,
     * but update, delete, restoreReminder and setReminderEnabled still act by reminder id.
     */
    private var login: String = ""

    fun load(login: String) {
        this.login = login
        viewModelScope.launch { refresh() }
    }

    fun setEnabled(enabled: Boolean) {
        if (login.isBlank()) return
        viewModelScope.launch {
            if (enabled) {
                // Default reminders are created before the flag is stored, so enabling never
                // leaves the user with no reminders to fire.
                repository.ensureDefaultReminders(login)
            }
            repository.setNotificationsEnabled(login, enabled)
            refresh()
            // If the refreshed state still reads disabled although enabling was requested, the
            // notifications_empty text is shown.
            if (enabled && !_state.value.enabled) {
                _messages.emit(getApplication<Application>().getString(R.string.notifications_empty))
            }
            ReminderScheduler.sync(getApplication())
        }
    }

    fun add(hour: Int, minute: Int) {
        if (login.isBlank()) return
        viewModelScope.launch {
            // A failure with no exception message falls back to the duplicate text. Refresh and
            // sync run after both success and failure.
            repository.addReminder(login, hour, minute).onFailure { error ->
                _messages.emit(error.message ?: getApplication<Application>().getString(R.string.notifications_duplicate))
            }.onSuccess {
                _messages.emit(getApplication<Application>().getString(R.string.notifications_saved))
            }
            refresh()
            ReminderScheduler.sync(getApplication())
        }
    }

    fun update(reminder: Reminder, hour: Int, minute: Int) {
        viewModelScope.launch {
            repository.updateReminder(reminder.id, hour, minute).onFailure { error ->
                _messages.emit(error.message ?: getApplication<Application>().getString(R.string.notifications_duplicate))
            }.onSuccess {
                _messages.emit(getApplication<Application>().getString(R.string.notifications_saved))
            }
            refresh()
            ReminderScheduler.sync(getApplication())
        }
    }

    fun setCashbackEnabled(enabled: Boolean) {
        if (login.isBlank()) return
        viewModelScope.launch {
            // runCatching turns any exception from the repository into a fixed message, and the
            // state is still refreshed afterwards.
            runCatching { repository.setCashbackReminderEnabled(login, enabled) }
                .onFailure { _messages.emit("Доступно с подпиской") }
            refresh()
            ReminderScheduler.sync(getApplication())
        }
    }

    fun setCashbackTime(day: Int, hour: Int, minute: Int) {
        if (login.isBlank()) return
        viewModelScope.launch {
            runCatching { repository.setCashbackReminderTime(login, day, hour, minute) }
                .onFailure { _messages.emit("Доступно с подпиской") }
            refresh()
            ReminderScheduler.sync(getApplication())
        }
    }

    fun delete(reminder: Reminder, onDeleted: () -> Unit = {}) {
        viewModelScope.launch {
            // The scheduled reminder for this id is cancelled before its row is deleted. onDeleted
            // runs last, after refresh and sync, so the caller sees the updated state.
            ReminderScheduler.cancelReminder(getApplication(), reminder.id)
            repository.deleteReminder(reminder.id)
            refresh()
            ReminderScheduler.sync(getApplication())
            onDeleted()
        }
    }

    fun restoreReminder(reminder: Reminder) {
        viewModelScope.launch {
            repository.restoreReminder(reminder.id)
            refresh()
            ReminderScheduler.sync(getApplication())
        }
    }

    fun setReminderEnabled(reminder: Reminder, enabled: Boolean) {
        viewModelScope.launch {
            repository.setReminderEnabled(reminder.id, enabled)
            refresh()
            ReminderScheduler.sync(getApplication())
        }
    }

    private suspend fun refresh() {
        if (login.isBlank()) return
        // Both reads run one after the other on the IO dispatcher. State is replaced only once
        // both have finished, so settings and reminders always come from the same refresh.
        val settings = withContext(Dispatchers.IO) { repository.getNotificationSettings(login) }
        val reminders = withContext(Dispatchers.IO) { repository.getReminders(login) }
        // Arguments are positional, so their order must match NotificationsUiState's constructor.
        // The first argument is always true here.
        _state.value = NotificationsUiState(
            true,
            settings.enabled,
            reminders,
            settings.cashbackEnabled,
            settings.cashbackDay,
            settings.cashbackHour,
            settings.cashbackMinute
        )
    }
}
