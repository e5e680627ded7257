/*
 * Reads and writes CategoryDto JSON with Moshi by matching five keys to per-type adapters.
 * fromJson fills local variables and tracks in a bit mask which defaulted fields were read. It
 * then calls the primary constructor, or a Kotlin default-arguments constructor found by
 * reflection and cached across calls when some default is still needed. toJson writes all five
 * fields in a fixed order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [CategoryDto].
 */
class CategoryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryDto>() {

    /**
     * Key order here fixes the indices that selectName returns below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug", "description", "sortOrder")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Same String type as stringAdapter, but its result gets no null check, so a JSON null is
     * accepted for description.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "description")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sortOrder")

    /**
     * Caches the reflective constructor lookup; volatile so a value stored by one thread is
     * visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<CategoryDto>? = null

    override fun fromJson(reader: JsonReader): CategoryDto {
        var id: String? = null
        var name: String? = null
        var slug: String? = null
        var description: String? = null
        // Starts at the declared default, though the mask, not this value, decides whether the
        // default is used.
        var sortOrder: Int? = 0
        // Bits for defaulted parameters are cleared once the value was read
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // Required fields reject an explicit JSON null here; a missing key is reported
                    // later by missingProperty.
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    slug = stringAdapter.fromJson(reader)
                    if (slug == null) throw Util.unexpectedNull("slug", "slug", reader)
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    sortOrder = intAdapter.fromJson(reader)
                    if (sortOrder == null) throw Util.unexpectedNull("sortOrder", "sortOrder", reader)
                    // Each read clears its bit: -1 with 0x8 and 0x10 cleared is -1 - 8 - 16 = -25,
                    // the value checked after the loop.
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown keys give -1 and are skipped, so extra fields in the input are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All defaulted values present: call the primary constructor directly
        if (mask == -25) {
            if (id == null) throw Util.missingProperty("id", "id", reader)
            if (name == null) throw Util.missingProperty("name", "name", reader)
            if (slug == null) throw Util.missingProperty("slug", "slug", reader)
            return CategoryDto(id, name, slug, description, sortOrder!!)
        }

        var constructor = constructorRef
        if (constructor == null) {
            // Parameters are the five properties, then the Int mask and the marker that Kotlin
            // adds to a constructor with default arguments.
            constructor = CategoryDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = constructor
        }

        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (name == null) throw Util.missingProperty("name", "name", reader)
        if (slug == null) throw Util.missingProperty("slug", "slug", reader)

        // Bits still set make the constructor use defaults; for example, with no description key
        // the mask stays -17, and bit 0x8 selects null.
        return constructor.newInstance(id, name, slug, description, sortOrder, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: CategoryDto?) {
        // Null values are rejected; callers wanting null output must wrap this adapter with
        // nullSafe().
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
        writer.name("sortOrder")
        intAdapter.toJson(writer, value_.sortOrder)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CategoryDto)"
}
