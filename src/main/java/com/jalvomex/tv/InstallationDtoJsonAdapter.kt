/*
 * Maps InstallationDto to and from a JSON object with three required string properties, using one
 * shared String adapter. fromJson collects values into nullable locals while matching names
 * against a fixed option table, and it ignores unknown names. It builds the DTO only after
 * endObject. toJson writes the same three names in declaration order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class InstallationDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InstallationDto>() {
    /**
     * Positions 0 to 2 are the indices that the when branches in fromJson expect, so reordering
     * one without the other swaps fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "installationId",
        "installationToken",
        "recoveryProof"
    )

    /**
     * One String adapter is reused for all three properties because each has the same type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "installationId")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("InstallationDto").append(')')
    }

    override fun fromJson(reader: JsonReader): InstallationDto {
        var installationId: String? = null
        var installationToken: String? = null
        var recoveryProof: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null, such as "installationId":null, throws here at once
                // instead of being reported later as missing.
                0 -> installationId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("installationId", "installationId", reader)
                1 -> installationToken = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("installationToken", "installationToken",
                            reader)
                2 -> recoveryProof = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("recoveryProof", "recoveryProof", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any property absent from the object, such as recoveryProof, throws a missing-property
        // error that names it, so all three must be present.
        return InstallationDto(
            installationId = installationId ?: throw Util.missingProperty("installationId",
                "installationId", reader),
            installationToken = installationToken ?:
                    throw Util.missingProperty("installationToken", "installationToken",
                        reader),
            recoveryProof = recoveryProof ?: throw Util.missingProperty("recoveryProof",
                "recoveryProof", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InstallationDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("installationId")
        stringAdapter.toJson(writer, value_.installationId)
        writer.name("installationToken")
        stringAdapter.toJson(writer, value_.installationToken)
        writer.name("recoveryProof")
        stringAdapter.toJson(writer, value_.recoveryProof)
        writer.endObject()
    }
}
