/*
 * Property delegate. Each read or write fetches the "supplier" preferences file from
 * MyApplication.context again. On read, the branch is chosen by the default value's type; on
 * write, by the new value's type. Strings and Booleans use the matching preference type; anything
 * else is stored as Base64 text.
 */
package com.zalvera.supplier.utils

import android.content.Context
import android.util.Base64
import com.zalvera.supplier.MyApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property kept in SharedPreferences under [name]: Strings and Booleans as such, any other
 * (Serializable) value as Base64 of its Java serialization. A stored value that can't be restored
 * throws on read.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    private val prefs
        get() = MyApplication.context.getSharedPreferences("supplier", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // A null default takes the else branch, so an absent key returns that null default.
        when (default) {
            is String -> getString(name, default)
            is Boolean -> getBoolean(name, default)
            else -> getString(name, null)?.let { deserialize(it) } ?: default
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Changes are committed with apply(), which updates memory at once and writes to disk in
        // the background.
        with(prefs.edit()) {
            when (value) {
                is String -> putString(name, value)
                is Boolean -> putBoolean(name, value)
                else -> putString(name, serialize(value as Serializable))
            }
        }.apply()
    }

    private fun serialize(value: Serializable): String {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        // NO_WRAP keeps the text on one line without newlines.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Decodes with the same NO_WRAP flag that serialize used.
     */
    private fun deserialize(text: String): Any =
        ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { it.readObject() }
}
