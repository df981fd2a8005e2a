package ru.pritabex.apprageledger

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import ru.pritabex.apprageledger.dao.AppDatabase

/**
 * Forgets what a device's process would hold for its whole life and a test run keeps from one test
 * to the next: the app's one database (closed), and the Application that the view-model factory
 * keeps, which would hand the first test's application and its files to every later view model.
 */
fun forgetAppState(context: Context) {
    AppDatabase.getDatabase(context).close()
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}
