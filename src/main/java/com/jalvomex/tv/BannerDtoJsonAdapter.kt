/*
 * Converts BannerDto to and from a JSON object with Moshi. fromJson matches each name against the
 * options table, keeps values in locals, and tracks in a bit mask which defaulted properties
 * appeared. If all of them appeared it calls the constructor directly; otherwise it uses the
 * cached Kotlin defaults constructor. toJson writes all eleven properties in a fixed order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BannerDtoJsonAdapter(moshi: Moshi) : JsonAdapter<BannerDto>() {
    /**
     * selectName returns a name's index in this list, or -1 if it is absent, so this order must
     * match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "title", "subtitle", "imageUrl", "imageMobileUrl",
        "imageTvUrl", "resolvedImageUrl", "platformVisibility", "actionType", "actionValue", "sortOrder",
    )
    /**
     * Used for id, title and platformVisibility; fromJson still null-checks its result, so a JSON
     * null in any of those fields throws.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "subtitle")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sortOrder")

    /**
     * The defaults constructor is looked up on the first parse that leaves a property at its
     * default, then reused; volatile makes the stored reference visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<BannerDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(BannerDto)"

    override fun fromJson(reader: JsonReader): BannerDto {
        var id: String? = null
        var title: String? = null
        var subtitle: String? = null
        var imageUrl: String? = null
        var imageMobileUrl: String? = null
        var imageTvUrl: String? = null
        var resolvedImageUrl: String? = null
        var platformVisibility: String? = null
        var actionType: String? = null
        var actionValue: String? = null
        // The 0 is only a placeholder; when sortOrder is absent its bit stays set and the defaults
        // constructor supplies the declared default.
        var sortOrder: Int = 0
        // Bits still set mark properties that fall back to their default values.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    // Bit n stands for constructor parameter n, so subtitle (index 2) clears 0x4;
                    // an explicit JSON null still clears the bit and keeps null.
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    imageMobileUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    imageTvUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    resolvedImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                // Here a JSON null throws instead of falling back to "BOTH"; only an absent name
                // gets the default.
                7 -> {
                    platformVisibility = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platformVisibility", "platformVisibility", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    actionType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    actionValue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    sortOrder = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sortOrder", "sortOrder", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                // Unknown field: skip its name and value.
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2045 is -1 with bits 0x4 through 0x400 (sum 2044) cleared, meaning every defaulted
        // property was present; bits 0 and 1 for id and title are never cleared. Example: only id,
        // title and sortOrder present gives -1 & ~0x400 = -1025, so the reflective path runs.
        if (mask0 == -2045) {
            // The cast on platformVisibility holds because its bit is cleared only after a
            // non-null read.
            return BannerDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                subtitle = subtitle,
                imageUrl = imageUrl,
                imageMobileUrl = imageMobileUrl,
                imageTvUrl = imageTvUrl,
                resolvedImageUrl = resolvedImageUrl,
                platformVisibility = platformVisibility as String,
                actionType = actionType,
                actionValue = actionValue,
                sortOrder = sortOrder,
            )
        }
        // The parameter list mirrors the synthetic constructor: ten String types and one int for
        // the properties, then an int mask and the marker type.
        val localConstructor: Constructor<BannerDto> = this.constructorRef
            ?: BannerDto::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Set bits in mask0 tell the constructor which arguments to replace with declared
        // defaults, so the nulls passed for absent fields are ignored; id and title are checked
        // because they have no default.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            subtitle,
            imageUrl,
            imageMobileUrl,
            imageTvUrl,
            resolvedImageUrl,
            platformVisibility,
            actionType,
            actionValue,
            sortOrder,
            mask0,
            null,
        )
    }

    /**
     * A null value throws; to accept nulls, callers must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: BannerDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in declaration order; whether null-valued ones appear depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value.subtitle)
        writer.name("imageUrl")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("imageMobileUrl")
        nullableStringAdapter.toJson(writer, value.imageMobileUrl)
        writer.name("imageTvUrl")
        nullableStringAdapter.toJson(writer, value.imageTvUrl)
        writer.name("resolvedImageUrl")
        nullableStringAdapter.toJson(writer, value.resolvedImageUrl)
        writer.name("platformVisibility")
        stringAdapter.toJson(writer, value.platformVisibility)
        writer.name("actionType")
        nullableStringAdapter.toJson(writer, value.actionType)
        writer.name("actionValue")
        nullableStringAdapter.toJson(writer, value.actionValue)
        writer.name("sortOrder")
        intAdapter.toJson(writer, value.sortOrder)
        writer.endObject()
    }
}
