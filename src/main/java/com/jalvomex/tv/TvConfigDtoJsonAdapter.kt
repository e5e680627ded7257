/*
 * Turns JSON into TvConfigDto and back. fromJson reads keys in any order and records which ones
 * appeared in a bitmask. It then calls either the full constructor or Kotlin's defaults
 * constructor, so absent keys take the data class defaults. toJson writes all nine properties in a
 * fixed order through the same per-type adapters.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TvConfigDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TvConfigDto>() {
    /**
     * The name order fixes the index selectName returns and the mask bit each field clears, so
     * reordering breaks both branches in fromJson.
     */
    private val options = JsonReader.Options.of(
        "enabled", "defaultChannelId", "defaultChannelStatus", "defaultChannel",
        "menuAutoHideSeconds", "homeBanners", "version", "revision", "updatedAt",
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "enabled")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "defaultChannelId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "defaultChannelStatus")
    private val nullableTvDefaultChannelDtoAdapter: JsonAdapter<TvDefaultChannelDto?> = moshi.adapter(TvDefaultChannelDto::class.java, emptySet(), "defaultChannel")
    /**
     * Shared by menuAutoHideSeconds and revision; the last argument only labels the property in
     * error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "menuAutoHideSeconds")
    private val tvHomeBannersDtoAdapter: JsonAdapter<TvHomeBannersDto> = moshi.adapter(TvHomeBannersDto::class.java, emptySet(), "homeBanners")
    private val tvVersionDtoAdapter: JsonAdapter<TvVersionDto> = moshi.adapter(TvVersionDto::class.java, emptySet(), "version")
    @Volatile
    private var constructorRef: Constructor<TvConfigDto>? = null

    override fun toString() = "GeneratedJsonAdapter(TvConfigDto)"

    override fun fromJson(reader: JsonReader): TvConfigDto? {
        var enabled = false
        var defaultChannelId: String? = null
        var defaultChannelStatus: String? = null
        var defaultChannel: TvDefaultChannelDto? = null
        var menuAutoHideSeconds = 0
        var homeBanners: TvHomeBannersDto? = null
        var version: TvVersionDto? = null
        var revision = 0
        var updatedAt: String? = null
        // A set bit i means field i was absent; starting from -1, every field counts as absent,
        // and the defaults constructor ignores the placeholder values above for those bits.
        var mask = -1
        reader.beginObject()
        // Unknown keys are skipped, and a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is rejected for non-null fields, while indices 1, 3 and 8 accept
                // null and still clear their bit, so an explicit null replaces the default.
                0 -> { enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled", reader); mask = mask and 1.inv() }
                1 -> { defaultChannelId = nullableStringAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { defaultChannelStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("defaultChannelStatus", "defaultChannelStatus", reader); mask = mask and 4.inv() }
                3 -> { defaultChannel = nullableTvDefaultChannelDtoAdapter.fromJson(reader); mask = mask and 8.inv() }
                4 -> { menuAutoHideSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("menuAutoHideSeconds", "menuAutoHideSeconds", reader); mask = mask and 0x10.inv() }
                5 -> { homeBanners = tvHomeBannersDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("homeBanners", "homeBanners", reader); mask = mask and 0x20.inv() }
                6 -> { version = tvVersionDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader); mask = mask and 0x40.inv() }
                7 -> { revision = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("revision", "revision", reader); mask = mask and 0x80.inv() }
                8 -> { updatedAt = nullableStringAdapter.fromJson(reader); mask = mask and 0x100.inv() }
                else -> reader.skipName().also { reader.skipValue() }
            }
        }
        // With all nine keys read, bits 0 to 8 are cleared and -1 becomes -512, the value tested
        // next.
        reader.endObject()
        // All nine fields present: call the primary constructor; otherwise let the defaults constructor fill the missing ones
        if (mask == -512) return TvConfigDto(enabled, defaultChannelId, requireNotNull(defaultChannelStatus), defaultChannel, menuAutoHideSeconds, requireNotNull(homeBanners), requireNotNull(version), revision, updatedAt)
        // Example: if only enabled is present, the mask is -2 (bit 0 cleared), so the other eight
        // parameters take their declared defaults, such as defaultChannelStatus NOT_CONFIGURED and
        // revision 1; the trailing null fills the marker parameter.
        return (constructorRef ?: TvConfigDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java, String::class.java, TvDefaultChannelDto::class.java, Int::class.javaPrimitiveType, TvHomeBannersDto::class.java, TvVersionDto::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }).newInstance(enabled, defaultChannelId, defaultChannelStatus, defaultChannel, menuAutoHideSeconds, homeBanners, version, revision, updatedAt, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: TvConfigDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is written, null ones included, in the same order as options; how nulls
        // appear depends on the writer.
        writer.name("enabled"); booleanAdapter.toJson(writer, value_.enabled)
        writer.name("defaultChannelId"); nullableStringAdapter.toJson(writer, value_.defaultChannelId)
        writer.name("defaultChannelStatus"); stringAdapter.toJson(writer, value_.defaultChannelStatus)
        writer.name("defaultChannel"); nullableTvDefaultChannelDtoAdapter.toJson(writer, value_.defaultChannel)
        writer.name("menuAutoHideSeconds"); intAdapter.toJson(writer, value_.menuAutoHideSeconds)
        writer.name("homeBanners"); tvHomeBannersDtoAdapter.toJson(writer, value_.homeBanners)
        writer.name("version"); tvVersionDtoAdapter.toJson(writer, value_.version)
        writer.name("revision"); intAdapter.toJson(writer, value_.revision)
        writer.name("updatedAt"); nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }
}
