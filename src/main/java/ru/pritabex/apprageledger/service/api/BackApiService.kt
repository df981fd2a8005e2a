/*
 * Wraps a Retrofit client for the backend and exposes blocking calls for registration, login and
 * token refresh, full download and incremental sync, backup preview and apply, subscription plans,
 * salt lookup, credential changes and account deletion. Every public method calls execute()
 * synchronously on the caller's thread, so callers must run it off the main thread. Each method
 * maps HTTP status codes to NetworkException with user-facing text and the status in code, and
 * wraps any other failure in a NetworkException whose message has a prefix for that operation.
 * login and refreshTokens write new tokens into CredentialStore, which ensureFreshAccessToken
 * later reads through the same application context.
 */
package ru.pritabex.apprageledger.service.api

import android.content.Context

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.json.JSONObject

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import ru.pritabex.apprageledger.GrossBuhApp
import ru.pritabex.apprageledger.constants.api.Back
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.model.dto.BackupReportDto
import ru.pritabex.apprageledger.model.dto.EntitlementDto
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.RegistrationDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.dto.SubscriptionChangeRequestDto
import ru.pritabex.apprageledger.model.dto.auth.ChangeEmailRequestDto
import ru.pritabex.apprageledger.model.dto.auth.ChangePasswordRequestDto
import ru.pritabex.apprageledger.model.dto.auth.LoginRequestDto
import ru.pritabex.apprageledger.model.dto.auth.RefreshRequestDto
import ru.pritabex.apprageledger.model.dto.auth.TokenDto
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.dto.sync.SyncRequestDto
import ru.pritabex.apprageledger.model.dto.sync.SyncResponseDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.security.AuthInterceptor
import ru.pritabex.apprageledger.security.CredentialStore

class BackApiService(context: Context) {

    /**
     * The application context is kept rather than the passed one, so this service does not hold an
     * Activity; CredentialStore and AuthInterceptor both receive it.
     */
    private val appContext = context.applicationContext
    /**
     * Built once per service instance. Scalars is registered before Gson because Retrofit picks
     * the first factory that accepts a type, so the String body of getUserSalt comes back raw
     * instead of being parsed as JSON; all other bodies go through the app's shared Gson.
     * Interceptors run in the order added, AuthInterceptor before GzipRequestInterceptor, on every
     * request.
     */
    private val backApi = Retrofit.Builder()
        .baseUrl(Back.BASE_URL)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthInterceptor(appContext))
                .addInterceptor(GzipRequestInterceptor())
                .build()
        )
        .addConverterFactory(ScalarsConverterFactory.create())   // для getUserSalt()
        .addConverterFactory(GsonConverterFactory.create(GrossBuhApp.gson))
        .build()
        .create(BackApi::class.java)


    /**
     * Sends the user together with all local entities in one RegistrationDto; the defaults let
     * callers omit categories, notification settings and reminders. Returns normally on 200, 201
     * or 204 and throws otherwise.
     */
    fun registration(
        user: User,
        accounts: List<Account>,
        cashFlows: List<CashFlow>,
        metadataRepeats: List<MetadataRepeat>,
        categories: List<Category> = emptyList(),
        notificationSettings: NotificationSettingsDto? = null,
        reminders: List<ReminderDto> = emptyList()
    ) {
        try {
            val response = backApi.registration(
                RegistrationDto(user, accounts, cashFlows, metadataRepeats, categories, notificationSettings, reminders)
            ).execute()
            // A 400 or 409 makes handleApiResponse throw IllegalStateException, which is not a
            // NetworkException and so lands in the generic catch below: a 409 ends up as
            // NetworkException with message "Ошибка регистрации: Пользователь уже существует",
            // built without passing a code.
            handleApiResponse(response)
        } catch (e: NetworkException) {
            // Rethrowing NetworkException first keeps messages and codes built inside the try from
            // being wrapped again by the generic catch; every method below follows the same
            // two-catch shape.
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка регистрации: ${e.message ?: "нет связи"}", e)
        }
    }

    /** Вход. Токены сохраняются в CredentialStore, возвращается сводка данных. */
    fun login(login: String, hash: String): PrimarySyncFromServer {
        try {
            // The hash is sent as given; this method does no hashing of its own.
            val response = backApi.login(LoginRequestDto(login, hash)).execute()
            return when (response.code()) {
                200 -> {
                    val body = response.body() ?: throw NetworkException("Пустой ответ авторизации")
                    val access = body.accessToken ?: throw NetworkException("Сервер не выдал access-токен")
                    val refresh = body.refreshToken ?: throw NetworkException("Сервер не выдал refresh-токен")
                    // Tokens are saved only after both are present, so a response missing either
                    // leaves the stored credentials untouched; expiresIn is passed on for
                    // CredentialStore to judge expiry later.
                    CredentialStore.save(appContext, login, access, refresh, body.expiresIn)
                    body
                }
                // Both 401 and 404 report the same wrong-credentials message and are normalised to
                // code 401, so callers need check only one code.
                401, 404 -> throw NetworkException("Неверный логин или пароль", code = 401)
                else -> throw NetworkException("Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})", code = response.code())
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка входа: ${e.message ?: "нет связи"}", e)
        }
    }

    /** Обновление access-токена по refresh. На успех store обновлён. */
    fun refreshTokens(login: String, refreshToken: String): TokenDto {
        return try {
            val response = backApi.refresh(RefreshRequestDto(refreshToken)).execute()
            when (response.code()) {
                200 -> {
                    val body = response.body() ?: throw NetworkException("Пустой ответ refresh")
                    // On 200 the store is overwritten with the login given here and the token pair
                    // from the response, which ensureFreshAccessToken relies on after it calls
                    // this method.
                    CredentialStore.save(appContext, login, body.accessToken, body.refreshToken, body.expiresIn)
                    body
                }
                401 -> throw NetworkException("Сессия истекла", code = 401)
                else -> throw NetworkException("Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})", code = response.code())
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка обновления сессии: ${e.message ?: "нет связи"}", e)
        }
    }

    /**
     * true — доступ свеж, можно идти в бэкенд; иначе попытка обновить по refresh-токену.
     * false — сессии нет или refresh не прошёл (требуется перелогин).
     */
    fun ensureFreshAccessToken(): Boolean {
        // Checks run in a fixed order: no stored credentials gives false, a still-valid access
        // token gives true without any request, a missing refresh token gives false, and only then
        // is a refresh sent. runCatching turns any failure of refreshTokens, including a 401, into
        // false, so the caller must log in again.
        val creds = CredentialStore.get(appContext) ?: return false
        if (!CredentialStore.isAccessExpired(appContext)) return true
        val refresh = creds.refreshToken ?: return false
        return runCatching { refreshTokens(creds.login, refresh) }.isSuccess
    }

    /** Тихий вход по сохранённому хэшу; false, если хэш пуст или вход не удался. */
    fun loginIfPossible(login: String, hash: String): Boolean {
        // A blank hash returns false before any request is made; otherwise any exception from
        // login becomes false and its message is lost. On success the tokens are already stored by
        // login.
        if (hash.isBlank()) return false
        return runCatching { login(login, hash) }.isSuccess
    }

    /**
     * Downloads the full data snapshot in the same PrimarySyncFromServer shape that login returns;
     * only 200 counts as success.
     */
    fun getAllData(): PrimarySyncFromServer {
        try {
            val response = backApi.getAllData().execute()
            return when (response.code()) {
                200 -> response.body() ?: throw NetworkException("Пустой ответ")
                401 -> throw NetworkException("Сессия истекла", code = 401)
                else -> throw NetworkException("Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})", code = response.code())
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка загрузки данных: ${e.message ?: "нет связи"}", e)
        }
    }

    fun syncData(syncRequestDto: SyncRequestDto): SyncResponseDto {
        try {
            val response = backApi.syncData(syncRequestDto).execute()
            return when (response.code()) {
                200 -> response.body() ?: throw NetworkException("Пустой ответ синхронизации")
                401 -> throw NetworkException("Сессия истекла", code = 401)
                else -> {
                    // The error body can be read only once. If it is empty or not JSON, the parser
                    // throws and runCatching yields null; a missing or blank message field gives
                    // an empty string that takeIf drops. For example, a 422 with body
                    // {"message":"Conflict"} throws NetworkException("Conflict", code = 422),
                    // while a 502 with an HTML page falls back to the generic text with code 502.
                    val serverMessage = runCatching {
                        JSONObject(response.errorBody()?.string().orEmpty()).optString("message")
                    }.getOrNull()?.takeIf { it.isNotBlank() }
                    throw NetworkException(
                        serverMessage ?: "Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})",
                        code = response.code()
                    )
                }
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка синхронизации: ${e.message ?: "нет связи"}", e)
        }
    }

    fun previewBackup(backup: BackupData): BackupReportDto {
        return try {
            val response = backApi.previewBackup(backup).execute()
            // Only 200 is success here; a 201 or 204 counts as an error, unlike in the
            // registration and security handlers.
            if (response.code() == 200) {
                response.body() ?: throw NetworkException("Пустой отчёт backup")
            } else {
                throw NetworkException(
                    errorMessage(response) ?: "Ошибка preview (${response.code()})",
                    code = response.code()
                )
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка preview: ${e.message ?: "нет связи"}", e)
        }
    }

    fun applyBackup(backup: BackupData, previewToken: String): BackupReportDto {
        return try {
            // previewToken is passed to the API method as a separate argument alongside the
            // backup, and the result has the same BackupReportDto form as the preview.
            val response = backApi.applyBackup(previewToken, backup).execute()
            if (response.code() == 200) {
                response.body() ?: throw NetworkException("Пустой отчёт backup")
            } else throw NetworkException(
                errorMessage(response) ?: "Ошибка слияния (${response.code()})",
                code = response.code()
            )
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка слияния: ${e.message ?: "нет связи"}", e)
        }
    }

    /** Текущий платный план пользователя. */
    @Throws(NetworkException::class)
    fun getEntitlement(): EntitlementDto {
        return try {
            // Same shape as previewBackup: the body on 200, otherwise the server's message field
            // or a fallback text that carries the status code.
            val response = backApi.getEntitlement().execute()
            if (response.code() == 200) {
                response.body() ?: throw NetworkException("Пустой ответ тарифа")
            } else {
                throw NetworkException(
                    errorMessage(response) ?: "Ошибка тарифа (${response.code()})",
                    code = response.code()
                )
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка загрузки тарифа: ${e.message ?: "нет связи"}", e)
        }
    }

    /** Продлить/сменить тариф. */
    @Throws(NetworkException::class)
    fun changeSubscription(request: SubscriptionChangeRequestDto): EntitlementDto {
        return try {
            // Returns the entitlement from the response body, the same type that getEntitlement
            // returns.
            val response = backApi.changeSubscription(request).execute()
            if (response.code() == 200) {
                response.body() ?: throw NetworkException("Пустой ответ тарифа")
            } else {
                throw NetworkException(
                    errorMessage(response) ?: "Ошибка смены тарифа (${response.code()})",
                    code = response.code()
                )
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка смены тарифа: ${e.message ?: "нет связи"}", e)
        }
    }

    /** Читает поле "message" из JSON-тела ошибки, если оно есть. */
    private fun errorMessage(response: Response<*>): String? =
        runCatching {
            // Empty or non-JSON bodies make JSONObject throw, which runCatching turns into null;
            // an absent field gives an empty string that takeIf filters out, so callers fall back
            // to their own text in both cases.
            JSONObject(response.errorBody()?.string().orEmpty()).optString("message")
        }.getOrNull()?.takeIf { it.isNotBlank() }

    /** Возвращает соль пользователя как plain-string. */
    fun getUserSalt(login: String): String {
        try {
            val response = backApi.getUserSalt(login).execute()
            return when (response.code()) {
                // The body is the raw string produced by the scalars converter.
                200 -> response.body() ?: throw NetworkException("Пустой ответ соли")
                // 404 is the only status with a specific message, pointing the user to check the
                // login or register.
                404 -> throw NetworkException("Пользователь не найден. Проверьте логин или зарегистрируйтесь", code = 404)
                else -> throw NetworkException("Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})", code = response.code())
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка получения соли: ${e.message ?: "нет связи"}", e)
        }
    }

    /**
     * Смена пароля. Серверу уходят хэши старого и нового пароля и новая соль [newSalt].
     */
    fun changePassword(oldHash: String, newHash: String, newSalt: String) {
        try {
            val response = backApi.changePassword(
                ChangePasswordRequestDto(oldHash = oldHash, newHash = newHash, newSalt = newSalt)
            ).execute()
            // Treats 200, 201 and 204 as success; with isPassword true, a 400 is reported as a
            // wrong current password.
            handleSecurityResponse(response, isPassword = true)
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка смены пароля: ${e.message ?: "нет связи"}", e)
        }
    }

    /** Смена email (логина). */
    fun changeEmail(email: String?) {
        try {
            val response = backApi.changeEmail(ChangeEmailRequestDto(email)).execute()
            // With isPassword false, a 400 means a malformed email and a 409 means the address is
            // already taken.
            handleSecurityResponse(response, isPassword = false)
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка смены email: ${e.message ?: "нет связи"}", e)
        }
    }

    /**
     * Shared by changePassword and changeEmail and called inside their try blocks, so the
     * NetworkExceptions it throws pass through the first catch unchanged. isPassword changes only
     * the 400 text.
     */
    private fun handleSecurityResponse(response: Response<*>, isPassword: Boolean) {
        when (response.code()) {
            200, 201, 204 -> return
            409 -> throw NetworkException("Email уже занят", code = 409)
            400 -> throw NetworkException(
                if (isPassword) "Текущий пароль неверен" else "Некорректный email",
                code = 400
            )
            401 -> throw NetworkException("Сессия истекла. Войдите снова", code = 401)
            else -> throw NetworkException(
                "Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})",
                code = response.code()
            )
        }
    }

    /**
     * Удаляет аккаунт пользователя. Ответ 404 тоже считается успехом.
     */
    fun deleteAccount() {
        try {
            val response = backApi.deleteAccount().execute()
            when (response.code()) {
                200, 201, 204 -> return
                401 -> throw NetworkException("Сессия истекла. Войдите снова", code = 401)
                // 404 returns normally like a success, so repeating the delete after the account
                // is already gone does not fail.
                404 -> return
                else -> throw NetworkException(
                    "Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})",
                    code = response.code()
                )
            }
        } catch (e: NetworkException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException("Ошибка удаления аккаунта: ${e.message ?: "нет связи"}", e)
        }
    }

    /**
     * Used only by registration. Unlike the other handlers, it throws IllegalStateException for
     * 400 and 409 and leaves registration's generic catch to wrap them; every other non-success
     * code becomes a NetworkException carrying the status.
     */
    private fun handleApiResponse(response: Response<*>) {
        when (response.code()) {
            200, 201, 204 -> return
            400 -> throw IllegalStateException("Неверные данные")
            409 -> throw IllegalStateException("Пользователь уже существует")
            else -> throw NetworkException(
                "Неожиданная ошибка\nОбратитесь в поддержку (${response.code()})",
                code = response.code()
            )
        }
    }

}
