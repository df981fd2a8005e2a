/*
 * Coordinates the Room database and the backend for a user's identity lifecycle: renaming a login,
 * creating a local user with starter data, deleting it remotely or locally, resolving a profile
 * and registering on the server. Every method switches to Dispatchers.IO, and where several tables
 * change, the writes are wrapped in db.withTransaction so they commit or roll back together.
 * changeLocalIdentity also writes to the shared Session object, so later readers of Session see
 * the renamed user and its sync flag. In deleteAccountRemote and registerIdentityOnServer the
 * server call runs before the local transaction, so if it throws, no local row changes.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.BudgetEntry
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.Goal
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.RegularPayment
import ru.pritabex.apprageledger.model.entity.Transaction
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.service.api.BackApiService

/**
 * db is internal, so other code in the module can reach the DAOs directly; backApiService is used
 * only by the two server-facing methods below.
 */
class AppRepository(
    internal val db: AppDatabase,
    private val backApiService: BackApiService
) {

    /**
     * Changes the local login and e-mail of a user, moving all data of the old login
     * to the new one and carrying the previous hash over to the active account.
     * All in one transaction.
     */
    suspend fun changeLocalIdentity(
        oldLogin: String,
        newLogin: String,
        newEmail: String?
    ): Result<User> = withContext(Dispatchers.IO) {
        // runCatching turns any throw into a failed Result, including the error() calls for a
        // missing user or a taken login; a throw inside withTransaction first rolls back every
        // update already made.
        runCatching {
            db.withTransaction {
                val old = db.userDao().findByLogin(oldLogin) ?: error("User not found: $oldLogin")
                val conflict = db.userDao().findByLogin(newLogin)
                // A lookup that finds the same user, as when newLogin equals oldLogin, is not a
                // conflict, so renaming to the same login only updates the email.
                if (conflict != null && conflict.id != old.id) {
                    error("This login is already taken")
                }

                // The hash and salt are captured before the user row is replaced, so they can be
                // copied to the active account and to Session further down.
                val oldHash = old.hash
                val oldSalt = old.salt
                // Email rule: null keeps the current email, a blank value such as "  " clears it
                // to null, and anything else replaces it.
                val finalEmail = when {
                    newEmail == null -> old.email
                    newEmail.isBlank() -> null
                    else -> newEmail
                }

                val updatedUser = old.copy(login = newLogin, email = finalEmail)
                db.userDao().update(updatedUser)

                // Each table that stores the owner login is rewritten row by row; the entity rows
                // after this are rebuilt through their constructors with every field kept except
                // the login.
                db.accountDao().getAllByLogin(oldLogin).forEach { account ->
                    db.accountDao().update(account.copy(login = newLogin))
                }
                db.transactionDao().getByLoginOnce(oldLogin).forEach { tx ->
                    db.transactionDao().update(Transaction(tx.uuid, newLogin, tx.accountSender, tx.accountRecipient, tx.message, tx.sum, tx.dateTime))
                }
                db.goalDao().getAllByLogin(oldLogin).forEach { goal ->
                    db.goalDao().update(Goal(goal.uuid, newLogin, goal.accountUuid, goal.label, goal.amount, goal.currentAmount, goal.deadline))
                }
                db.budgetDao().getAllByLogin(oldLogin).forEach { entry ->
                    db.budgetDao().update(BudgetEntry(entry.uuid, newLogin, entry.category, entry.limitSum))
                }
                db.categoryDao().getAllByLogin(oldLogin).forEach { category ->
                    db.categoryDao().update(Category(category.uuid, newLogin, category.label))
                }
                db.regularPaymentDao().getAllByLogin(oldLogin).forEach { reg ->
                    db.regularPaymentDao().update(
                        RegularPayment(reg.uuid, newLogin, reg.accountSender, reg.accountRecipient, reg.message, reg.sum)
                    )
                }
                // Profiles are renamed through a single DAO call instead of the fetch-and-update
                // loop used for the other tables.
                db.profileDao().replaceLogin(oldLogin, newLogin)

                // This runs only when the old user had a non-empty hash: the first active account
                // of the new login receives that hash and salt and is marked HashVersion.CURRENT.
                // If there is no active account, nothing changes.
                if (oldHash.isNotEmpty()) {
                    db.accountDao()
                        .getActiveByLogin(newLogin)
                        .firstOrNull()
                        ?.let { acc ->
                            db.accountDao().update(
                                acc.copy(
                                    hash = oldHash,
                                    salt = oldSalt,
                                    hashVersion = HashVersion.CURRENT
                                )
                            )
                        }
                }

                // The session credentials are overwritten only when a session hash is already set,
                // so a session without a hash stays empty.
                if (Session.hash.isNotEmpty()) {
                    Session.hash = oldHash
                    Session.salt = oldSalt
                }

                // Session receives the updated user and takes its sync flag from allowSync; the
                // returned user becomes the value of the successful Result.
                Session.setUser(updatedUser)
                Session.syncEnabled = updatedUser.allowSync
                updatedUser
            }
        }
    }

    /** Deletes the account on the server, then all local data of this user. */
    suspend fun deleteAccountRemote(login: String) {
        withContext(Dispatchers.IO) {
            // The server deletion runs first and outside the transaction; if it throws, the
            // exception propagates and no local data is removed.
            backApiService.deleteAccount()
            // Rows are hard-deleted from every owned table, then the profile, then the user row,
            // all in one transaction.
            db.withTransaction {
                // Remove absolutely all local data of this user.
                db.accountDao().hardDeleteByLogin(login)
                db.transactionDao().hardDeleteByLogin(login)
                db.goalDao().hardDeleteByLogin(login)
                db.budgetDao().hardDeleteByLogin(login)
                db.categoryDao().hardDeleteByLogin(login)
                db.regularPaymentDao().hardDeleteByLogin(login)
                db.profileDao().deleteByLogin(login)
                db.userDao().deleteByLogin(login)
            }
        }
    }

    /** Local deletion: we remove the identity locally, but keep the data on the server. */
    suspend fun deleteAccountLocal(login: String) {
        withContext(Dispatchers.IO) {
            db.withTransaction {
                // Unlike the remote path, accounts are kept but detached: the login is emptied,
                // the account is deactivated, the hash and salt are cleared and hashVersion
                // becomes null.
                db.userDao().deleteByLogin(login)
                db.accountDao().getAllByLogin(login).forEach { account ->
                    db.accountDao().update(
                        account.copy(
                            login = "",
                            isActive = false,
                            hash = "",
                            salt = "",
                            hashVersion = null
                        )
                    )
                }
                // The remaining owned rows are fetched and then deleted one by one by uuid;
                // because this happens inside the transaction, a failure midway restores all of
                // them.
                db.transactionDao().getByLoginOnce(login).forEach { tx ->
                    db.transactionDao().deleteByUuid(tx.uuid)
                }
                db.goalDao().getAllByLogin(login).forEach { goal ->
                    db.goalDao().deleteByUuid(goal.uuid)
                }
                db.budgetDao().getAllByLogin(login).forEach { entry ->
                    db.budgetDao().deleteByUuid(entry.uuid)
                }
                db.categoryDao().getAllByLogin(login).forEach { category ->
                    db.categoryDao().deleteByUuid(category.uuid)
                }
                db.regularPaymentDao().getAllByLogin(login).forEach { payment ->
                    db.regularPaymentDao().deleteByUuid(payment.uuid)
                }
                db.profileDao().deleteByLogin(login)
            }
        }
    }

    /**
     * Creates a local user with its initial data in one transaction — without a server account.
     */
    suspend fun createLocalUserWithData(
        login: String,
        hash: String,
        salt: String,
        isSimpleReg: Boolean,
        consentVersion: String? = null,
        consentAcceptedAt: LocalDateTime? = null
    ): User = withContext(Dispatchers.IO) {
        db.withTransaction {
            // The new user has no email and sync is allowed; isConvenient mirrors isSimpleReg, and
            // analytics, advertising and marketplace options start off.
            val user = User(
                login = login,
                hash = hash,
                salt = salt,
                email = null,
                userType = User.UserType.NORMAL,
                advertiserOption = false,
                allowAnalytics = false,
                allowSync = true,
                allowMarketplace = false,
                isSimpleReg = isSimpleReg,
                isConvenient = isSimpleReg,
                isDefault = false,
                consentVersion = consentVersion,
                consentAcceptedAt = consentAcceptedAt
            )
            db.userDao().insert(user)

            // A genesis account is created only when the login has no active account yet, so a
            // login that already has one does not get a second.
            val existingActive = db.accountDao().getActiveByLogin(login).firstOrNull()
            if (existingActive == null) {
                // The account reuses the user's hash and salt, takes the login as its label and
                // gets a random UUID string as its bic.
                val account = Account(
                    login = login,
                    hash = hash,
                    salt = salt,
                    hashVersion = HashVersion.CURRENT,
                    label = login,
                    genesis = true,
                    bic = java.util.UUID.randomUUID().toString(),
                    isActive = true
                )
                db.accountDao().insert(account)
            }

            // Every new local user starts with the same default regular payment, seven fixed
            // categories and the default avatar.
            db.regularPaymentDao().insert(defaultRegularPayment(login))
            db.categoryDao().insert(Category(label = "Food", login = login))
            db.categoryDao().insert(Category(label = "Rent", login = login))
            db.categoryDao().insert(Category(label = "Transport", login = login))
            db.categoryDao().insert(Category(label = "Cafe", login = login))
            db.categoryDao().insert(Category(label = "Shop", login = login))
            db.categoryDao().insert(Category(label = "Transfer", login = login))
            db.categoryDao().insert(Category(label = "Salary", login = login))
            db.profileDao().setDefaultAvatar(login)
            user
        }
    }

}
