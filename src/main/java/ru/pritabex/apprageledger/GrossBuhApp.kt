/*
 * The Application class. Holds the app-wide Gson that the backend client, sync, backups and the
 * feature snapshot share: java.time LocalDate and LocalDateTime travel as ISO-8601 strings, and
 * the @SerializedName aliases of SubscriptionType are honoured by Gson itself.
 * On start it creates the notification channel and follows the process going to the background
 * and back: SessionManager stamps and checks the session, and after five minutes in the
 * background IdleShutdownManager expires the session and tells the login screen to close.
 * WorkManager (for the background sync) is set up on demand from workManagerConfiguration.
 */
package ru.pritabex.apprageledger

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.work.Configuration
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.manager.IdleShutdownManager
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.notification.NotificationHelper

class GrossBuhApp : Application(), Configuration.Provider {

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        NotificationHelper.createNotificationChannel(this)
        val idleShutdown = IdleShutdownManager {
            appScope.launch {
                SessionManager.expire(this@GrossBuhApp)
                sendBroadcast(Intent(ACTION_CLOSE_APP).setPackage(packageName))
            }
        }
        // The process is in the foreground while any of its activities is started.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            private var started = 0

            override fun onActivityStarted(activity: Activity) {
                if (started++ > 0) return
                idleShutdown.onAppForeground()
                SessionManager.onForeground(this@GrossBuhApp)
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started > 0) return
                SessionManager.onAppBackground(this@GrossBuhApp, appScope)
                idleShutdown.onAppBackground()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    companion object {
        /** Closes the login screen (LoginActivity listens for it) once the idle lock has fired. */
        const val ACTION_CLOSE_APP = "ru.pritabex.apprageledger.ACTION_CLOSE_APP"

        /** ISO text both ways: "2025-03-01", "2025-03-01T10:15:30". */
        private fun <T> isoAdapter(parse: (String) -> T): TypeAdapter<T> = object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null) out.nullValue() else out.value(value.toString())
            }

            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                return parse(reader.nextString())
            }
        }

        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(LocalDate::class.java, isoAdapter(LocalDate::parse))
            .registerTypeAdapter(LocalDateTime::class.java, isoAdapter(LocalDateTime::parse))
            .create()
    }
}
