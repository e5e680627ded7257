/*
 * Reads and writes ApiPage<T> as an object with a data array and a meta object, each decoded by
 * its own adapter, and both required when reading.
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
 * ApiPage<Show>          -> { "data": [...], "meta": {...} }
 */
class ApiPageJsonAdapter<T>(
    moshi: Moshi,
    types: Array<out Type>
) : JsonAdapter<ApiPage<T>>() {

    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    /**
     * The order of names here fixes the when branches below: index 0 is data, 1 is meta.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "meta")

    private val listOfTAdapter: JsonAdapter<List<T>> =
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "data")

    /**
     * PageMeta has no type parameter, so this adapter is the same whatever T is.
     */
    private val pageMetaAdapter: JsonAdapter<PageMeta> =
        moshi.adapter<PageMeta>(PageMeta::class.java, emptySet(), "meta")


    override fun fromJson(reader: JsonReader): ApiPage<T>? {
        var data: List<T>? = null
        var meta: PageMeta? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order; each match stores into its variable, and a repeated
            // key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> data = listOfTAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                1 -> meta = pageMetaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta", "meta", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both keys are required: for { "data": [] } alone, data is an empty list but meta stays
        // null, so a JsonDataException is thrown.
        return ApiPage<T>(
            data = data ?: throw Util.missingProperty("data_", "data", reader),
            meta = meta ?: throw Util.missingProperty("meta", "meta", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ApiPage<T>?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Always writes data before meta, whatever order the input had.
        writer.beginObject()
        writer.name("data")
        listOfTAdapter.toJson(writer, value.data)
        writer.name("meta")
        pageMetaAdapter.toJson(writer, value.meta)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(ApiPage)"
}
