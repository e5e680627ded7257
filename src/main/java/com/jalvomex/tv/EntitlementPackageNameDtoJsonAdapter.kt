/*
 * Converts EntitlementPackageNameDto to and from JSON, with id required and name optional. While
 * reading, a bit mask records whether the "name" key appeared. If it did, the plain constructor is
 * called. Otherwise the class's defaults constructor is looked up by reflection once, cached in a
 * volatile field and invoked, so name falls back to its declared default. Writing always emits
 * both keys.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EntitlementPackageNameDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EntitlementPackageNameDto>() {

    /**
     * Filled after the first reflective lookup. Volatile makes it visible to other threads, and a
     * race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EntitlementPackageNameDto>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * Same lookup as stringAdapter, but typed nullable, so a JSON null for name is stored instead
     * of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * 47 is the exact length of the label (21 + 25 + 1 characters).
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("EntitlementPackageNameDto")
            append(')') }

    override fun fromJson(reader: JsonReader): EntitlementPackageNameDto {
        var id: String? = null
        var name: String? = null
        // Bit set while the default for name is still to be applied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 (value 2) from -1 gives -3, which marks name as supplied even
                    // when its JSON value was null. For example, {"id":"a","name":null} takes the
                    // plain constructor with name null.
                    mask0 = -3
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When name was present, the regular constructor is enough and no reflection is needed.
        if (mask0 == -3) {
            return EntitlementPackageNameDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name
            )
        }
        // Use the synthetic defaults constructor so the missing name takes its default.
        val localConstructor: Constructor<EntitlementPackageNameDto> = this.constructorRef
                ?: EntitlementPackageNameDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Arguments follow the defaults constructor: id, name as a placeholder, the mask whose set
        // bit 1 selects name's default, and a null marker. For example, {"id":"a"} keeps mask -1,
        // so name takes its default of null.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: EntitlementPackageNameDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // name is written even when null, so the output always carries both keys, and reading it
        // back takes the supplied-name path.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
