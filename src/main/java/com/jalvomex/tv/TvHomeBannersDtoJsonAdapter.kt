/*
 * Converts TvHomeBannersDto to and from a JSON object keyed enabled and intervalSeconds. Reading
 * records in a bit mask which keys appeared. When both appeared, the constructor is called
 * directly; otherwise a cached reflective defaults constructor fills the missing ones. Writing
 * always emits both keys.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantVisibilityModifier", "RedundantUnitReturnType", "MemberVisibilityCanBePrivate",
    "RedundantSetter", "PublicApiImplicitType", "ClassName", "RedundantCompanionObject",
    "FunctionName", "PrivatePropertyName", "PropertyName", "CanBeParameter"
)
public class TvHomeBannersDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TvHomeBannersDto>() {
  private val options = JsonReader.Options.of("enabled", "intervalSeconds")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "intervalSeconds")

  @Volatile
  private var constructorRef: Constructor<TvHomeBannersDto>? = null

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TvHomeBannersDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): TvHomeBannersDto {
    // Bit 0 tracks enabled and bit 1 intervalSeconds; each stays set until its key is read.
    var mask0 = -1
    // Placeholders only: for an absent key the constructor uses its declared default instead, and
    // the non-null start keeps the later !! from failing.
    var enabled: Boolean? = false
    var intervalSeconds: Int? = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // enabled
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "enabled", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // intervalSeconds
          intervalSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intervalSeconds", "intervalSeconds", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"enabled":false} leaves 0xfffffffe, so the reflective path yields enabled false
    // and intervalSeconds 3; an empty object keeps -1 and yields true and 3.
    if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return TvHomeBannersDto(
        enabled = enabled!!,
        intervalSeconds = intervalSeconds!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (may use DefaultConstructorMarker
      // or primitive defaults)
      val localConstructor: Constructor<TvHomeBannersDto> = this.constructorRef ?:
          TvHomeBannersDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask, not the placeholder values, decides which fields take defaults.
      return localConstructor.newInstance(
        enabled,
        intervalSeconds,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TvHomeBannersDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)

    writer.name("intervalSeconds")
    intAdapter.toJson(writer, value_.intervalSeconds)

    writer.endObject()
  }
}
