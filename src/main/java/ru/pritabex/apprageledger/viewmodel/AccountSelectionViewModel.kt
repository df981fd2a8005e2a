/*
 * ViewModel that loads the active accounts for a login from a repository built on the application
 * context; the suspend call runs in the caller's coroutine.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.repository.AppRepository

class AccountSelectionViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppRepository(application.applicationContext)

    suspend fun loadAccounts(login: String): List<Account> {
        return repository.getActiveAccountsByLogin(login)
    }

}
