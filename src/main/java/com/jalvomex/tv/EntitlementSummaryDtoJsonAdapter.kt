/*
 * Converts EntitlementSummaryDto to and from JSON with Moshi, handing each of the three properties
 * to a nested adapter built once in the constructor. Reading walks the object's names, matches
 * them by index against a fixed option table, and fills nullable locals. Unknown names are
 * skipped, explicit nulls fail at once, and absent properties fail only after the whole object is
 * consumed. Writing emits the three names in a fixed order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class EntitlementSummaryDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EntitlementSummaryDto>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is device, 1 is packages, 2
     * is channelAccess.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "device",
        "packages",
        "channelAccess"
    )

    private val entitlementDeviceDtoAdapter: JsonAdapter<EntitlementDeviceDto> =
        moshi.adapter(EntitlementDeviceDto::class.java, emptySet(), "device")

    /**
     * Types.newParameterizedType keeps the element type, so Moshi resolves a list adapter for
     * EntitlementPackageDto rather than a raw List.
     */
    private val listOfEntitlementPackageDtoAdapter: JsonAdapter<List<EntitlementPackageDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            EntitlementPackageDto::class.java), emptySet(), "packages")

    private val listOfChannelEntitlementDtoAdapter:
            JsonAdapter<List<ChannelEntitlementDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ChannelEntitlementDto::class.java), emptySet(), "channelAccess")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("EntitlementSummaryDto").append(')')
    }

    override fun fromJson(reader: JsonReader): EntitlementSummaryDto {
        var device: EntitlementDeviceDto? = null
        var packages: List<EntitlementPackageDto>? = null
        var channelAccess: List<ChannelEntitlementDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name not in options, and a repeated name simply
            // overwrites the earlier value.
            when (reader.selectName(this.options)) {
                0 -> device = entitlementDeviceDtoAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("device", "device", reader)
                1 -> packages = listOfEntitlementPackageDtoAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("packages", "packages", reader)
                2 -> channelAccess = listOfChannelEntitlementDtoAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("channelAccess", "channelAccess", reader)
                -1 -> {
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // property, so extra fields in the payload are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The presence checks run after the loop, so {"packages":[],"channelAccess":[]} is read in
        // full and then fails here on device.
        return EntitlementSummaryDto(
            device = device ?: throw Util.missingProperty("device", "device", reader),
            packages = packages ?: throw Util.missingProperty("packages", "packages",
                reader),
            channelAccess = channelAccess ?: throw Util.missingProperty("channelAccess",
                "channelAccess", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: EntitlementSummaryDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device")
        entitlementDeviceDtoAdapter.toJson(writer, value_.device)
        writer.name("packages")
        listOfEntitlementPackageDtoAdapter.toJson(writer, value_.packages)
        writer.name("channelAccess")
        listOfChannelEntitlementDtoAdapter.toJson(writer, value_.channelAccess)
        writer.endObject()
    }
}
