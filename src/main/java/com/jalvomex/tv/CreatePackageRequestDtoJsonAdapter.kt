/*
 * Converts CreatePackageRequestDto to and from JSON objects for Moshi. Reading matches each key by
 * its position in a fixed option list and fills two nullable locals. It builds the DTO only after
 * the closing brace. Writing emits both fields in a fixed order through one shared String adapter.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreatePackageRequestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CreatePackageRequestDto>() {
    /**
     * Index order here fixes the when branches in fromJson: 0 is packageVariantId and 1 is
     * requestId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("packageVariantId", "requestId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "packageVariantId")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("CreatePackageRequestDto").append(')')
    }

    override fun fromJson(reader: JsonReader): CreatePackageRequestDto {
        var packageVariantId: String? = null
        var requestId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once, while a repeated key just overwrites the
                // earlier value.
                0 -> packageVariantId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageVariantId", "packageVariantId", reader)
                1 -> requestId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestId", "requestId", reader)
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object throws a missing-property error that names it.
        return CreatePackageRequestDto(
            packageVariantId = packageVariantId ?: throw Util.missingProperty("packageVariantId", "packageVariantId", reader),
            requestId = requestId ?: throw Util.missingProperty("requestId", "requestId", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreatePackageRequestDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("packageVariantId")
        stringAdapter.toJson(writer, value_.packageVariantId)
        writer.name("requestId")
        stringAdapter.toJson(writer, value_.requestId)
        writer.endObject()
    }
}
