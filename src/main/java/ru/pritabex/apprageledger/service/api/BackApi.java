/*
 * Retrofit interface for the app's backend: login and registration, data sync, account changes,
 * backup preview and apply, and subscription entitlement. Each method returns an unexecuted Call,
 * so the caller chooses execute or enqueue and handles failures itself. Every path starts with a
 * slash, so Retrofit resolves it against the base URL's host root and drops any path segment of
 * the base URL.
 */
package ru.pritabex.apprageledger.service.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.pritabex.apprageledger.model.dto.BackupData;
import ru.pritabex.apprageledger.model.dto.BackupReportDto;
import ru.pritabex.apprageledger.model.dto.EntitlementDto;
import ru.pritabex.apprageledger.model.dto.RegistrationDto;
import ru.pritabex.apprageledger.model.dto.SubscriptionChangeRequestDto;
import ru.pritabex.apprageledger.model.dto.auth.ChangeEmailRequestDto;
import ru.pritabex.apprageledger.model.dto.auth.ChangePasswordRequestDto;
import ru.pritabex.apprageledger.model.dto.auth.LoginRequestDto;
import ru.pritabex.apprageledger.model.dto.auth.RefreshRequestDto;
import ru.pritabex.apprageledger.model.dto.auth.TokenDto;
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer;
import ru.pritabex.apprageledger.model.dto.sync.SyncRequestDto;
import ru.pritabex.apprageledger.model.dto.sync.SyncResponseDto;

public interface BackApi {
    /**
     * Login answers with the same full-data type that getAllData returns.
     */
    @POST("/auth/login")
    Call<PrimarySyncFromServer> login(@Body LoginRequestDto request);

    @POST("/user/registration")
    Call<Void> registration(@Body RegistrationDto request);

    @POST("/sync/")
    Call<SyncResponseDto> syncData(@Body SyncRequestDto request);

    @GET("/sync/all")
    Call<PrimarySyncFromServer> getAllData();

    /**
     * With Call<Void> the body is ignored, so only the response code shows success.
     */
    @DELETE("/user")
    Call<Void> deleteAccount();

    /**
     * Retrofit URL-encodes the login query value, and a String result needs a converter able to
     * produce plain strings.
     */
    @GET("/sync/salt")
    Call<String> getUserSalt(@Query("login") String login);

    @POST("/auth/refresh")
    Call<TokenDto> refresh(@Body RefreshRequestDto request);

    @POST("/user/password")
    Call<Void> changePassword(@Body ChangePasswordRequestDto request);

    @POST("/user/email")
    Call<Void> changeEmail(@Body ChangeEmailRequestDto request);

    @POST("/backup/preview")
    Call<BackupReportDto> previewBackup(@Body BackupData data);

    /**
     * Retrofit omits a null query value, so a null token sends no token parameter.
     */
    @POST("/backup/apply")
    Call<BackupReportDto> applyBackup(@Query("token") String token, @Body BackupData data);

    @GET("/me/entitlement")
    Call<EntitlementDto> getEntitlement();

    @POST("/me/subscription")
    Call<EntitlementDto> changeSubscription(@Body SubscriptionChangeRequestDto request);
}
