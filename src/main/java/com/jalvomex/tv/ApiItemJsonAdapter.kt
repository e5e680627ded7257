/*
 * Reads and writes ApiItem<T> as a JSON object with one data key, handing the value itself to
 * Moshi's adapter for T, which is found from the single type argument.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

/**
 * ApiItem<T>             -> { "data": {...} }
 */
class ApiItemJsonAdapter<T>(
    moshi: Moshi,
    types: Array<out Type>
) : JsonAdapter<ApiItem<T>>() {

    /**
     * Runs before the field initializers below, so a wrong type-argument count fails here with a
     * clear message instead of at types[0].
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val tAdapter: JsonAdapter<T> =
        moshi.adapter<T>(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): ApiItem<T>? {
        var data: T? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key other than data without consuming it, so both name
            // and value are skipped; for example an extra "page": 2 is ignored.
            when (reader.selectName(options)) {
                0 -> data = tAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing data key throws a JsonDataException here; JSON null was already rejected
        // above, and a repeated data key keeps the last value read.
        return ApiItem<T>(data = data ?: throw Util.missingProperty("data_", "data", reader))
    }

    override fun toJson(writer: JsonWriter, value: ApiItem<T>?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("data")
        tAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(ApiItem)"
}
