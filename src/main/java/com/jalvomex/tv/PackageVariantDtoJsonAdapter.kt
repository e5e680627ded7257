/*
 * Converts PackageVariantDto to and from JSON with four required keys: three strings and the
 * integer durationDays. fromJson fills one nullable local per key as the keys arrive, in any
 * order, and skips unknown ones. After endObject it throws for the first key, in constructor
 * order, that never appeared. toJson always writes id, price, currency, durationDays in that
 * order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PackageVariantDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PackageVariantDto>() {
    /**
     * Indices 0–3 follow this order and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "price", "currency", "durationDays")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * durationDays goes through Moshi's int adapter. price stays a string and is never parsed
     * here, so a value like "99.00" keeps its exact digits.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "durationDays")

    /**
     * 39 is the exact length of "GeneratedJsonAdapter(PackageVariantDto)".
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PackageVariantDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PackageVariantDto {
        var id: String? = null
        var price: String? = null
        var currency: String? = null
        var durationDays: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may come in any order. For example, {"durationDays":30,"id":"v"} fills index 3
            // and then index 0, and the missing price then fails below.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
                2 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency", "currency", reader)
                3 -> durationDays = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationDays", "durationDays", reader)
                -1 -> {
                    // Unknown keys, such as a variant name, are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in constructor order, so when both price and currency are missing the
        // error names price.
        return PackageVariantDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            price = price ?: throw Util.missingProperty("price", "price", reader),
            currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
            durationDays = durationDays ?: throw Util.missingProperty("durationDays", "durationDays", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: PackageVariantDto?) {
        // Null is rejected; wrap with nullSafe() to write null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("price")
        stringAdapter.toJson(writer, value_.price)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("durationDays")
        intAdapter.toJson(writer, value_.durationDays)
        writer.endObject()
    }
}
