/*
 * Reads and writes EntitlementDeviceDto as a JSON object for Moshi. fromJson walks the keys once
 * and dispatches by index in the option list into four nullable locals. It then requires every one
 * of them before constructing the DTO. toJson writes the four fields back in the same order. Two
 * member adapters are shared, one for the string fields and one for the boolean fields.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EntitlementDeviceDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EntitlementDeviceDto>() {
    /**
     * Position decides dispatch: 0 is id, 1 is status, 2 is archived and 3 is restricted, so
     * reordering these names breaks fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "status", "archived", "restricted")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "archived")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("EntitlementDeviceDto").append(')')
    }

    override fun fromJson(reader: JsonReader): EntitlementDeviceDto {
        var id: String? = null
        var status: String? = null
        var archived: Boolean? = null
        var restricted: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                // A JSON null here fails rather than defaulting to false.
                2 -> archived = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("archived", "archived", reader)
                3 -> restricted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("restricted", "restricted", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with id and status but no archived key throws here, naming
        // archived.
        return EntitlementDeviceDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader),
            archived = archived ?: throw Util.missingProperty("archived", "archived", reader),
            restricted = restricted ?: throw Util.missingProperty("restricted", "restricted", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: EntitlementDeviceDto?) {
        // Null input is rejected, so callers wanting nullable output must wrap the adapter with
        // nullSafe.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("archived")
        booleanAdapter.toJson(writer, value_.archived)
        writer.name("restricted")
        booleanAdapter.toJson(writer, value_.restricted)
        writer.endObject()
    }
}
