/*
 * Starts a scenario for the current user's login. On success it stores the result in
 * activeScenario, shows the banner and a toast; on failure it shows the error message or a
 * fallback text.
 */
package ru.pritabex.apprageledger

import android.view.View
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast

/**
 * Запускает сценарий для текущего пользователя.
 */
private suspend fun CalendarActivity.startScenario() {
  // A new repository is created on every call, using the activity as its context.
  val repository = AppRepository(this)
  val dto = userDto
  val login = dto.login
  repository.startScenario(login)
    .onSuccess { scenario ->
      activeScenario = scenario
      scenarioBanner.visibility = View.VISIBLE
      showToast(this, getString(R.string.scenario_active))
    }
    .onFailure { showSnackbar(this, it.message ?: "Не удалось включить режим") }
}
