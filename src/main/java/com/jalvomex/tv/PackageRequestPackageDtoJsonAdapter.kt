/*
 * Converts PackageRequestPackageDto to and from a JSON object with the keys id and name. fromJson
 * collects each known key into a nullable local and skips the others. It builds the DTO only after
 * endObject, where it can report which required key was absent. toJson writes the two keys in a
 * fixed order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PackageRequestPackageDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PackageRequestPackageDto>() {
    /**
     * Indices 0–1 follow this order and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")
    /**
     * One String adapter, built once per adapter instance, reads and writes both fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * 46 is the exact length of "GeneratedJsonAdapter(PackageRequestPackageDto)".
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("PackageRequestPackageDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PackageRequestPackageDto {
        var id: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched name in options, or -1 for any other
            // key. A key repeated in the object is read again, and the later value wins.
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once and names the key, without waiting for the
                // missing-key check below.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    // Unknown keys are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws here, so an object missing
        // either key never yields a DTO.
        return PackageRequestPackageDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: PackageRequestPackageDto?) {
        // Null is rejected; wrap with nullSafe() to write null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
