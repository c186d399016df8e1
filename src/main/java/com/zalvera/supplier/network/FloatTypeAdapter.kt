/*
 * Gson adapter that reads numbers as Float and maps JSON null and empty strings to null.
 */
package com.zalvera.supplier.network

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class FloatTypeAdapter : TypeAdapter<Number>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Number) {
        out.value(value)
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Number? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        try {
            // nextString also accepts number tokens, so both 3.5 and "3.5" parse to 3.5f.
            val result = `in`.nextString()
            return if ("" == result) null else java.lang.Float.parseFloat(result)
        } catch (e: NumberFormatException) {
            // Text that cannot be parsed, such as "abc", is reported as a Gson syntax error.
            throw JsonSyntaxException(e)
        }

    }
}
