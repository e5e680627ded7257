/*
 * Reads and writes ApiList<T> as an object whose data key holds a JSON array, decoded through a
 * List<T> adapter built from the single type argument.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

/**
 * ApiList<Show>          -> { "data": [...] }
 */
class ApiListJsonAdapter<T>(
    moshi: Moshi,
    types: Array<out Type>
) : JsonAdapter<ApiList<T>>() {

    /**
     * Checks the type-argument count before listOfTAdapter reads types[0], since Kotlin runs
     * initializers in declaration order.
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    /**
     * Builds the List<T> type at run time so Moshi picks its collection adapter with the element
     * adapter for T.
     */
    private val listOfTAdapter: JsonAdapter<List<T>> =
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "data")

    override fun fromJson(reader: JsonReader): ApiList<T>? {
        var data: List<T>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "data": null throws, an empty array gives an empty list, and keys other than
                // data are skipped by name and value.
                0 -> data = listOfTAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ApiList<T>(data = data ?: throw Util.missingProperty("data_", "data", reader))
    }

    override fun toJson(writer: JsonWriter, value: ApiList<T>?) {
        // Null is refused; a caller needing nullable output wraps the adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("data")
        listOfTAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(ApiList)"
}
