/*
 * Converts ChannelEntitlementDto to and from a JSON object with Moshi. Reading matches each name
 * to an option index and passes the value to one of three delegate adapters. A bitmask records
 * which of the three optional string fields appeared. After the object closes, the mask decides
 * between calling the constructor directly and a cached reflective call to the Kotlin defaults
 * constructor. Writing emits all nine fields in a fixed order, and the delegates plus the cached
 * constructor are the only state kept between calls.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelEntitlementDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChannelEntitlementDto>() {
    /**
     * Indexes run from 0 for channelId to 8 for deviceRestricted and must match the selectName
     * branches and mask bits below, so reordering names means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channelId",
            "allowed",
            "accessType",
            "reason",
            "packageId",
            "activationId",
            "expiresAt",
            "deviceStatus",
            "deviceRestricted")

    /**
     * One adapter serves every non-null String field; a null it returns is turned into
     * unexpectedNull by the caller.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "channelId")

    /**
     * Primitive boolean adapter for allowed and deviceRestricted; fromJson rejects a JSON null for
     * either with unexpectedNull.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "allowed")

    /**
     * Shared by packageId, activationId and expiresAt, where a JSON null is kept as null instead
     * of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "packageId")

    /**
     * Filled on the first read that needs defaults and reused afterwards; if two threads miss at
     * once, each does the lookup and stores an equal constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ChannelEntitlementDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ChannelEntitlementDto)"

    override fun fromJson(reader: JsonReader): ChannelEntitlementDto {
        var channelId: String? = null
        var allowed: Boolean? = null
        var accessType: String? = null
        var reason: String? = null
        var packageId: String? = null
        var activationId: String? = null
        var expiresAt: String? = null
        var deviceStatus: String? = null
        var deviceRestricted: Boolean? = null
        // Every bit starts set. Bits 4, 5 and 6 are cleared when packageId, activationId or
        // expiresAt is read, and a bit still set tells the defaults constructor to use that
        // parameter's default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated name overwrites the earlier value, since each branch just reassigns.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for a required field fails here at once, while an absent
                // field fails only after endObject with missingProperty.
                0 -> channelId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("channelId", "channelId", reader)

                1 -> allowed = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("allowed", "allowed", reader)

                2 -> accessType = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("accessType", "accessType", reader)

                3 -> reason = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("reason", "reason", reader)

                4 -> {
                    packageId = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null is
                    // passed on rather than replaced by the default.
                    mask = mask and (1 shl 4).inv()
                }

                5 -> {
                    activationId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 5).inv()
                }

                6 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 6).inv()
                }

                7 -> deviceStatus = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("deviceStatus", "deviceStatus", reader)

                8 -> deviceRestricted = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("deviceRestricted", "deviceRestricted", reader)
            }
        }
        reader.endObject()
        // 0xffffff8f is every bit set except 4, 5 and 6, so this holds only when all three
        // optional fields were present. Example: only packageId present gives -1 with bit 4
        // cleared, 0xffffffef, which differs, so the reflective branch runs.
        if (mask == 0xffffff8f.toInt()) {
            // All parameters with defaults are non-null, we can call the constructor
            @Suppress("UNCHECKED_CAST")
            return ChannelEntitlementDto(
                channelId = channelId ?: throw Util.missingProperty("channelId", "channelId",
                    reader),
                allowed = allowed ?: throw Util.missingProperty("allowed", "allowed", reader),
                accessType = accessType ?: throw Util.missingProperty("accessType", "accessType",
                    reader),
                reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
                packageId = packageId,
                activationId = activationId,
                expiresAt = expiresAt,
                deviceStatus = deviceStatus ?: throw Util.missingProperty("deviceStatus",
                    "deviceStatus", reader),
                deviceRestricted = deviceRestricted ?: throw
                        Util.missingProperty("deviceRestricted", "deviceRestricted", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ChannelEntitlementDto> =
                this.constructorRef ?:
                        ChannelEntitlementDto::class.java.getDeclaredConstructor(
                        String::class.java, Boolean::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow declared parameter order, then mask, then a null marker; the types
            // given to getDeclaredConstructor above must list the same order.
            val `result`: ChannelEntitlementDto =
                    localConstructor.newInstance(channelId ?: throw
                    Util.missingProperty("channelId", "channelId", reader), allowed ?: throw
                    Util.missingProperty("allowed", "allowed", reader), accessType ?: throw
                    Util.missingProperty("accessType", "accessType", reader), reason ?: throw
                    Util.missingProperty("reason", "reason", reader), packageId,
            activationId, expiresAt, deviceStatus ?: throw
                    Util.missingProperty("deviceStatus", "deviceStatus", reader),
                    deviceRestricted ?: throw
                    Util.missingProperty("deviceRestricted", "deviceRestricted", reader), mask,
                    /* DefaultConstructorMarker */ null)
            return `result`
        }
    }

    /**
     * A null value is refused outright, so callers needing null handling wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: ChannelEntitlementDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channelId")
        stringAdapter.toJson(writer, value_.channelId)
        writer.name("allowed")
        booleanAdapter.toJson(writer, value_.allowed)
        writer.name("accessType")
        stringAdapter.toJson(writer, value_.accessType)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.name("packageId")
        // For a null packageId, the writer's serializeNulls setting decides whether the name is
        // written with null or the pair is dropped.
        nullableStringAdapter.toJson(writer, value_.packageId)
        writer.name("activationId")
        nullableStringAdapter.toJson(writer, value_.activationId)
        writer.name("expiresAt")
        nullableStringAdapter.toJson(writer, value_.expiresAt)
        writer.name("deviceStatus")
        stringAdapter.toJson(writer, value_.deviceStatus)
        writer.name("deviceRestricted")
        booleanAdapter.toJson(writer, value_.deviceRestricted)
        writer.endObject()
    }
}
