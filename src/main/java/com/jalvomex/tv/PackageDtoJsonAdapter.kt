/*
 * Reads and writes PackageDto as a JSON object with ten named fields, using one Moshi adapter per
 * field type. fromJson matches each key against options, keeps each value in a local, and uses a
 * bit mask to record which fields with constructor defaults were present. When all of them were
 * read, it calls the PackageDto constructor directly. Otherwise it calls a reflected defaults
 * constructor, which is looked up once and cached in constructorRef, while toJson writes every
 * field in a fixed order through the same adapters.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PackageDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PackageDto>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must keep this exact order; a key not in this list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "slug",
        "description",
        "imageUrl",
        "platformVisibility",
        "isFeatured",
        "sortOrder",
        "variants",
        "channelCount"
    )

    /**
     * Shared by the four fields that must not be null: id, name, slug and platformVisibility.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Used for description and imageUrl, the only two fields whose values fromJson stores without
     * a null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isFeatured")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sortOrder")

    /**
     * Built from a parameterized List type, so each element is read through the adapter Moshi
     * supplies for PackageVariantDto.
     */
    private val listOfPackageVariantDtoAdapter: JsonAdapter<List<PackageVariantDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, PackageVariantDto::class.java),
            emptySet(),
            "variants"
        )

    /**
     * Holds the reflected defaults constructor after its first lookup; two threads that both find
     * it null each do the lookup and store the result.
     */
    @Volatile
    private var constructorRef: Constructor<PackageDto>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PackageDto").append(')')
    }

    /**
     * Required strings stay null until read and are checked only after the object ends, so a
     * missing id, name or slug fails with missingProperty, while an explicit null fails earlier
     * with unexpectedNull.
     */
    override fun fromJson(reader: JsonReader): PackageDto {
        var id: String? = null
        var name: String? = null
        var slug: String? = null
        var description: String? = null
        var imageUrl: String? = null
        var platformVisibility: String? = null
        // False and 0 are placeholders: while the matching mask bit is still set, the defaults
        // constructor ignores the value passed and applies PackageDto's own default.
        var isFeatured: Boolean? = false
        var sortOrder: Int? = 0
        var variants: List<PackageVariantDto>? = null
        var channelCount: Int? = 0
        // Each defaulted parameter clears its bit once it has been read
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val loadedValue = stringAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    id = loadedValue
                }
                1 -> {
                    val loadedValue = stringAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    name = loadedValue
                }
                2 -> {
                    val loadedValue = stringAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("slug", "slug", reader)
                    }
                    slug = loadedValue
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    // Bit 3 matches description's index as the fourth constructor parameter; each
                    // defaultable field clears the bit equal to its parameter index, here even
                    // when the value read is null.
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000010.inv()
                }
                5 -> {
                    val loadedValue = stringAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("platformVisibility", "platformVisibility", reader)
                    }
                    platformVisibility = loadedValue
                    // The bit is cleared only after the null check passes, so a cleared bit on a
                    // non-null field means a real value was stored.
                    mask = mask and 0x00000020.inv()
                }
                6 -> {
                    val loadedValue = booleanAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("isFeatured", "isFeatured", reader)
                    }
                    isFeatured = loadedValue
                    mask = mask and 0x00000040.inv()
                }
                7 -> {
                    val loadedValue = intAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("sortOrder", "sortOrder", reader)
                    }
                    sortOrder = loadedValue
                    mask = mask and 0x00000080.inv()
                }
                8 -> {
                    val loadedValue = listOfPackageVariantDtoAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("variants", "variants", reader)
                    }
                    variants = loadedValue
                    mask = mask and 0x00000100.inv()
                }
                9 -> {
                    val loadedValue = intAdapter.fromJson(reader)
                    if (loadedValue == null) {
                        throw Util.unexpectedNull("channelCount", "channelCount", reader)
                    }
                    channelCount = loadedValue
                    mask = mask and 0x00000200.inv()
                }
            }
        }
        reader.endObject()
        // Bits 3 through 9 sum to 0x3F8 (1016), and -1 with those seven bits cleared is -1017. So
        // this branch runs only when every defaultable field appeared in the JSON; bits 0 to 2 are
        // never cleared.
        if (mask == -1017) {
            @Suppress("UNCHECKED_CAST")
            return PackageDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
                description = description,
                imageUrl = imageUrl,
                platformVisibility = platformVisibility as String,
                isFeatured = isFeatured as Boolean,
                sortOrder = sortOrder as Int,
                variants = variants as List<PackageVariantDto>,
                channelCount = channelCount as Int,
            )
        } else {
            // At least one defaultable field was absent, so this uses the defaults constructor:
            // the ten declared parameter types, then the mask int, then the
            // DefaultConstructorMarker.
            val localConstructor = constructorRef
                ?: PackageDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // For example, if only channelCount is missing, bit 9 stays set and mask is -1017 +
            // 0x200 = -505, so PackageDto's default replaces the 0 passed here. The trailing null
            // fills the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                slug ?: throw Util.missingProperty("slug", "slug", reader),
                description,
                imageUrl,
                platformVisibility,
                isFeatured,
                sortOrder,
                variants,
                channelCount,
                mask,
                null
            )
        }
    }

    /**
     * Writes all ten keys in the same order as options, each through the adapter fromJson uses for
     * that field.
     */
    override fun toJson(writer: JsonWriter, value_: PackageDto?) {
        // A null value is rejected rather than written as JSON null; callers that need null wrap
        // this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("imageUrl")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("platformVisibility")
        stringAdapter.toJson(writer, value_.platformVisibility)
        writer.name("isFeatured")
        booleanAdapter.toJson(writer, value_.isFeatured)
        writer.name("sortOrder")
        intAdapter.toJson(writer, value_.sortOrder)
        writer.name("variants")
        listOfPackageVariantDtoAdapter.toJson(writer, value_.variants)
        writer.name("channelCount")
        intAdapter.toJson(writer, value_.channelCount)
        writer.endObject()
    }
}
