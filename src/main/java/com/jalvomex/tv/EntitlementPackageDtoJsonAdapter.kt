/*
 * Converts EntitlementPackageDto to and from JSON through Moshi, with one property per JSON key.
 * Reading walks the object once and matches each key against a fixed option table. It hands each
 * value to a shared String, Int or nested-name adapter and keeps the result in a nullable local.
 * The object is built only after the closing brace, so key order does not matter. Writing emits
 * all nine keys in one fixed order through the same delegate adapters.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EntitlementPackageDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EntitlementPackageDto>() {

    /**
     * The position of each name here is the index that fromJson's branches 0 to 8 match on, so
     * inserting or reordering a name shifts every branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("activationId", "package",
        "variant", "activatedAt", "startsAt", "expiresAt", "durationDays", "status", "source")

    /**
     * Shared by all six String properties, for both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "activationId")

    /**
     * Serves both packageItem and variant, since both hold EntitlementPackageNameDto.
     */
    private val entitlementPackageNameDtoAdapter: JsonAdapter<EntitlementPackageNameDto> =
            moshi.adapter(EntitlementPackageNameDto::class.java, emptySet(), "packageItem")

    /**
     * Requested for the primitive int type, and durationDays is the only numeric property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "durationDays")

    /**
     * 43 is the exact length of the resulting label (21 + 21 + 1 characters), so the builder never
     * grows.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("EntitlementPackageDto").append(')') }

    override fun fromJson(reader: JsonReader): EntitlementPackageDto {
        // Each local stays null until its key is seen, and a repeated key simply overwrites the
        // earlier value.
        var activationId: String? = null
        var packageItem: EntitlementPackageNameDto? = null
        var variant: EntitlementPackageNameDto? = null
        var activatedAt: String? = null
        var startsAt: String? = null
        var expiresAt: String? = null
        var durationDays: Int? = null
        var status: String? = null
        var source: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index into options for a known key and -1 for any other key,
            // and only the -1 branch has to consume the name itself.
            when (reader.selectName(options)) {
                // A JSON null for a required property throws right away, naming both the property
                // and the JSON key, instead of waiting for the missing-property check below.
                0 -> activationId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("activationId", "activationId", reader)
                // The JSON key "package" fills packageItem, so the error reports both names.
                1 -> packageItem = entitlementPackageNameDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("packageItem", "package", reader)
                2 -> variant = entitlementPackageNameDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("variant", "variant", reader)
                3 -> activatedAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("activatedAt", "activatedAt", reader)
                4 -> startsAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startsAt", "startsAt", reader)
                5 -> expiresAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expiresAt", "expiresAt", reader)
                6 -> durationDays = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("durationDays", "durationDays", reader)
                7 -> status = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)
                8 -> source = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("source", "source", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array, so unknown structured
                    // values do not derail the loop.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws missingProperty here. For
        // example, a body without "source" fails only after the whole object has been read.
        return EntitlementPackageDto(
            activationId = activationId ?: throw Util.missingProperty("activationId",
                    "activationId", reader),
            packageItem = packageItem ?: throw Util.missingProperty("packageItem", "package",
                    reader),
            variant = variant ?: throw Util.missingProperty("variant", "variant", reader),
            activatedAt = activatedAt ?: throw Util.missingProperty("activatedAt", "activatedAt",
                    reader),
            startsAt = startsAt ?: throw Util.missingProperty("startsAt", "startsAt", reader),
            expiresAt = expiresAt ?: throw Util.missingProperty("expiresAt", "expiresAt", reader),
            durationDays = durationDays ?: throw Util.missingProperty("durationDays",
                    "durationDays", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader),
            source = source ?: throw Util.missingProperty("source", "source", reader)
        )
    }

    /**
     * Null input is refused instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: EntitlementPackageDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written on each call, in the same order as options, because none is
        // optional.
        writer.beginObject()
        writer.name("activationId")
        stringAdapter.toJson(writer, value_.activationId)
        writer.name("package")
        entitlementPackageNameDtoAdapter.toJson(writer, value_.packageItem)
        writer.name("variant")
        entitlementPackageNameDtoAdapter.toJson(writer, value_.variant)
        writer.name("activatedAt")
        stringAdapter.toJson(writer, value_.activatedAt)
        writer.name("startsAt")
        stringAdapter.toJson(writer, value_.startsAt)
        writer.name("expiresAt")
        stringAdapter.toJson(writer, value_.expiresAt)
        writer.name("durationDays")
        intAdapter.toJson(writer, value_.durationDays)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.endObject()
    }
}
