package ru.pritabex.apprageledger

import android.content.Context
import ru.pritabex.apprageledger.dao.AppDatabase

/** Closes the app's one database and forgets it, so that the next test opens a fresh one. */
fun closeAppDatabase(context: Context) {
    AppDatabase.getDatabase(context).close()
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}
