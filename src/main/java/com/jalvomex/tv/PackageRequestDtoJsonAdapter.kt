/*
 * Reads and writes PackageRequestDto as a JSON object with thirteen named keys. Each value is
 * handed to a per-type Moshi adapter that is built once, when this adapter is constructed. Reading
 * walks the object key by key and keeps each value in a local variable. A bitmask records which
 * defaultable fields were seen, and the code then calls either the plain constructor or a
 * reflective constructor that applies Kotlin defaults. Writing emits every key in a fixed order
 * and rejects a null DTO.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is only used by the property initializers below to look up child adapters;
 * this adapter keeps no reference to it afterwards.
 */
internal class PackageRequestDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PackageRequestDto>() {
    /**
     * The order of these names sets the indices that selectName returns and that the when branches
     * in fromJson match, so inserting or reordering a name here shifts every branch. The JSON key
     * "package" fills the packageData property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "requestId", "publicCode", "status", "package", "variant", "durationDays", "price",
        "currency", "clientPlatform", "whatsappUrl", "whatsappMessage", "reused")

    /**
     * One String adapter serves every required string field in both directions. A null from it on
     * read is turned into an error by the caller, not here.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val packageRequestPackageDtoAdapter: JsonAdapter<PackageRequestPackageDto> =
        moshi.adapter(PackageRequestPackageDto::class.java, emptySet(), "packageData")

    private val packageRequestVariantDtoAdapter: JsonAdapter<PackageRequestVariantDto> =
        moshi.adapter(PackageRequestVariantDto::class.java, emptySet(), "variant")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "durationDays")

    /**
     * This adapter is kept separate from stringAdapter so that whatsappUrl alone can accept and
     * produce null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "whatsappUrl")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "reused")

    /**
     * Caches the reflective defaults constructor after its first lookup. Volatile makes a
     * reference stored by one thread visible to other threads. Concurrent first calls may each
     * look it up and store an equivalent result.
     */
    @Volatile
    private var constructorRef: Constructor<PackageRequestDto>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PackageRequestDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PackageRequestDto {
        var id: String? = null
        var requestId: String? = null
        var publicCode: String? = null
        var status: String? = null
        var packageData: PackageRequestPackageDto? = null
        var variant: PackageRequestVariantDto? = null
        var durationDays: Int? = null
        var price: String? = null
        var currency: String? = null
        var clientPlatform: String? = null
        var whatsappUrl: String? = null
        var whatsappMessage: String? = null
        // Starts at false but only counts when the key is present. If reused is absent, its mask
        // bit stays set and the constructor's own default replaces this value.
        var reused: Boolean? = false
        // -1 has all 32 bits set, one bit per constructor parameter position. Bit 10 (whatsappUrl)
        // and bit 12 (reused) are cleared when those keys appear, and a bit left set tells the
        // defaults constructor to use the declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a matched name in options, or -1 for any other key.
            // A key repeated in the input is read again and the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required field fails here with unexpectedNull.
                    // An absent key is only caught after the loop, with missingProperty.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    requestId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "requestId", "requestId", reader)
                }
                2 -> {
                    publicCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "publicCode", "publicCode", reader)
                }
                3 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                }
                4 -> {
                    packageData = packageRequestPackageDtoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("packageData", "package", reader)
                }
                5 -> {
                    variant = packageRequestVariantDtoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("variant", "variant", reader)
                }
                6 -> {
                    durationDays = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "durationDays", "durationDays", reader)
                }
                7 -> {
                    price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price",
                            "price", reader)
                }
                8 -> {
                    currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "currency", "currency", reader)
                }
                9 -> {
                    clientPlatform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "clientPlatform", "clientPlatform", reader)
                }
                10 -> {
                    // Nullable field — explicit JSON `null` ends up here too, so we
                    // drop the "missing whatsappUrl" bit in both cases.
                    whatsappUrl = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 10 (0x400) marks whatsappUrl as supplied, so a present null
                    // overrides any default.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    whatsappMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "whatsappMessage", "whatsappMessage", reader)
                }
                12 -> {
                    reused = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "reused", "reused", reader)
                    // Bit 12 (0x1000) is cleared only after a non-null value was read, because a
                    // null throws first.
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                else -> Unit
            }
        }
        // endObject consumes the closing brace, leaving the reader positioned after this object
        // for a caller that keeps reading.
        reader.endObject()
        // Only clearing both bits gives this value: -1 minus 0x400 minus 0x1000 equals 0xffffebff.
        // With both keys present every argument is known and the ordinary constructor is called
        // directly. If either key is missing, the reflective path is taken.
        if (mask0 == 0xffffebff.toInt()) {
            // All non-default params present.
            @Suppress("UNCHECKED_CAST")
            return PackageRequestDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                requestId = requestId ?: throw Util.missingProperty("requestId", "requestId",
                        reader),
                publicCode = publicCode ?: throw Util.missingProperty("publicCode", "publicCode",
                        reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                packageData = packageData ?: throw Util.missingProperty("packageData", "package",
                        reader),
                variant = variant ?: throw Util.missingProperty("variant", "variant", reader),
                durationDays = durationDays ?: throw Util.missingProperty("durationDays",
                        "durationDays", reader),
                price = price ?: throw Util.missingProperty("price", "price", reader),
                currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
                clientPlatform = clientPlatform ?: throw Util.missingProperty("clientPlatform",
                        "clientPlatform", reader),
                whatsappUrl = whatsappUrl,
                whatsappMessage = whatsappMessage ?: throw Util.missingProperty("whatsappMessage",
                        "whatsappMessage", reader),
                reused = reused as Boolean,
            )
        } else {
            // The parameter list mirrors the thirteen properties in order, plus an Int mask and a
            // marker type. This matches the extra parameters Kotlin adds to a constructor with
            // default arguments.
            val localConstructor: Constructor<PackageRequestDto> = this.constructorRef ?:
                    PackageRequestDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    PackageRequestPackageDto::class.java, PackageRequestVariantDto::class.java,
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Passing mask0 tells the constructor which parameters to replace with defaults. For
            // example, a payload without reused leaves bit 12 set, so the passed false is ignored.
            // The trailing null fills the marker parameter, and required fields are still checked
            // before the call.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                requestId ?: throw Util.missingProperty("requestId", "requestId", reader),
                publicCode ?: throw Util.missingProperty("publicCode", "publicCode", reader),
                status ?: throw Util.missingProperty("status", "status", reader),
                packageData ?: throw Util.missingProperty("packageData", "package", reader),
                variant ?: throw Util.missingProperty("variant", "variant", reader),
                durationDays ?: throw Util.missingProperty("durationDays", "durationDays", reader),
                price ?: throw Util.missingProperty("price", "price", reader),
                currency ?: throw Util.missingProperty("currency", "currency", reader),
                clientPlatform ?: throw Util.missingProperty("clientPlatform", "clientPlatform",
                    reader),
                whatsappUrl,
                whatsappMessage ?: throw Util.missingProperty("whatsappMessage", "whatsappMessage",
                    reader),
                reused,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PackageRequestDto?) {
        if (value_ == null) {
            // Null DTOs are refused here; wrapping this adapter with nullSafe() writes JSON null
            // instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in options order, including whatsappUrl. Whether a null whatsappUrl
        // appears in the output or is dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("requestId")
        stringAdapter.toJson(writer, value_.requestId)
        writer.name("publicCode")
        stringAdapter.toJson(writer, value_.publicCode)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("package")
        packageRequestPackageDtoAdapter.toJson(writer, value_.packageData)
        writer.name("variant")
        packageRequestVariantDtoAdapter.toJson(writer, value_.variant)
        writer.name("durationDays")
        intAdapter.toJson(writer, value_.durationDays)
        writer.name("price")
        stringAdapter.toJson(writer, value_.price)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("clientPlatform")
        stringAdapter.toJson(writer, value_.clientPlatform)
        writer.name("whatsappUrl")
        nullableStringAdapter.toJson(writer, value_.whatsappUrl)
        writer.name("whatsappMessage")
        stringAdapter.toJson(writer, value_.whatsappMessage)
        writer.name("reused")
        booleanAdapter.toJson(writer, value_.reused)
        writer.endObject()
    }
}
