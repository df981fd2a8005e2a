/*
 * The Application class. Holds the app-wide Gson that the backend client, sync, backups and the
 * feature snapshot share: java.time LocalDate and LocalDateTime travel as ISO-8601 strings, and
 * the @SerializedName aliases of SubscriptionType are honoured by Gson itself.
 */
package ru.pritabex.apprageledger

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.LocalDate
import java.time.LocalDateTime

class GrossBuhApp : Application() {

    companion object {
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
