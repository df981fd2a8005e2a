/*
 * Checks the repository's full user list to report whether any account exists and, only when
 * exactly one is stored, which user to return.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.repository.AppRepository

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppRepository(application.applicationContext)

    suspend fun hasRegisteredUsers(): Boolean {
        return repository.getAllUsers().isNotEmpty()
    }

    suspend fun getFirstUser(): User? {
        val users = repository.getAllUsers()
        // Zero or several stored users both give null.
        return if (users.size == 1) users.first() else null
    }
}
