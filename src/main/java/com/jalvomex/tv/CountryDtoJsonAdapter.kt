/*
 * Reads and writes CountryDto as JSON with Moshi. fromJson collects the five fields by option
 * index, rejecting JSON nulls, and uses a mask bit to record whether sortOrder appeared. With
 * sortOrder present the constructor is called directly; without it, a cached reflective call to
 * the Kotlin defaults constructor lets sortOrder take its declared default. toJson writes all five
 * fields in declaration order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CountryDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CountryDto>() {
    /**
     * Indexes 0 to 4 match the selectName branches; sortOrder at index 4 ties to mask bit 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "code", "slug",
            "sortOrder")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * Primitive int adapter, so a JSON null for sortOrder is rejected with unexpectedNull rather
     * than defaulted.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "sortOrder")

    @Volatile
    private var constructorRef: Constructor<CountryDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CountryDto)"

    override fun fromJson(reader: JsonReader): CountryDto {
        var id: String? = null
        var name: String? = null
        var code: String? = null
        var slug: String? = null
        // Starts at 0 rather than null, so the reflective path has a non-null Int to pass when
        // sortOrder is absent; the set mask bit makes the constructor apply its own default
        // anyway.
        var sortOrder: Int? = 0
        // -1 means every bit set, that is, sortOrder not yet seen.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)

                2 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                        "code", reader)

                3 -> slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug",
                        "slug", reader)

                4 -> {
                    sortOrder = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("sortOrder", "sortOrder", reader)
                    // Assigned rather than and-ed: with one defaulted parameter, clearing bit 4
                    // from -1 gives exactly 0xffffffef, and a repeated sortOrder gives the same
                    // value.
                    mask = 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"a","name":"b","code":"c","slug":"d"} leaves mask at -1, so the else
        // branch runs; adding "sortOrder":3 sets 0xffffffef and the constructor receives 3
        // directly.
        if (mask == 0xffffffef.toInt()) {
            // All parameters with defaults are non-null, we can call the constructor
            @Suppress("UNCHECKED_CAST")
            return CountryDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                code = code ?: throw Util.missingProperty("code", "code", reader),
                slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
                sortOrder = sortOrder as Int
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CountryDto> =
                this.constructorRef ?: CountryDto::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Argument order is four strings, sortOrder, mask, then a null marker, matching the
            // types looked up above; a missing required string throws before the call.
            val `result`: CountryDto = localConstructor.newInstance(id ?: throw
                    Util.missingProperty("id", "id", reader), name ?: throw
                    Util.missingProperty("name", "name", reader), code ?: throw
                    Util.missingProperty("code", "code", reader), slug ?: throw
                    Util.missingProperty("slug", "slug", reader), sortOrder, mask,
                    /* DefaultConstructorMarker */ null)
            return `result`
        }
    }

    /**
     * A null value is refused outright; wrap the adapter with nullSafe to write nulls.
     */
    override fun toJson(writer: JsonWriter, value_: CountryDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("sortOrder")
        // sortOrder is always written, including a default 0.
        intAdapter.toJson(writer, value_.sortOrder)
        writer.endObject()
    }
}
