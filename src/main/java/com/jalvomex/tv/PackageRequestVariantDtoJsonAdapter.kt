/*
 * Converts PackageRequestVariantDto to and from a JSON object holding only id. fromJson keeps id
 * in a nullable local while it scans every key, then checks for it after endObject. toJson writes
 * the single key.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PackageRequestVariantDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PackageRequestVariantDto>() {
    /**
     * Index 0 must match the when branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * 46 is the exact length of "GeneratedJsonAdapter(PackageRequestVariantDto)".
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("PackageRequestVariantDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PackageRequestVariantDto {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null id throws here. A repeated id key overwrites the earlier value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    // Unknown keys, such as the variant's name or price, are skipped with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is reached only after the whole object is consumed, so an object with no id key
        // fails here and not part way through.
        return PackageRequestVariantDto(id = id ?: throw Util.missingProperty("id", "id", reader))
    }

    override fun toJson(writer: JsonWriter, value_: PackageRequestVariantDto?) {
        // Null is rejected; wrap with nullSafe() to write null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
