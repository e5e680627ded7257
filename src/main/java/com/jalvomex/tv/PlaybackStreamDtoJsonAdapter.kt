/*
 * Converts PlaybackStreamDto to and from JSON, where role and url are required and headers may be
 * left out. fromJson records in a bit mask whether headers appeared. If it did, the normal
 * constructor is called. If not, the Kotlin defaults constructor is called through reflection, so
 * the data class's own empty-map default applies. That constructor is looked up once and cached in
 * a volatile field shared by later calls.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaybackStreamDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PlaybackStreamDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("role", "url", "headers")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "role")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      String::class.java), emptySet(), "headers")

  /**
   * Cache for the defaults constructor; concurrent first calls may each look it up and store the
   * same constructor, and volatile makes the stored value visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<PlaybackStreamDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PlaybackStreamDto)"

  override fun fromJson(reader: JsonReader): PlaybackStreamDto {
    var role: String? = null
    var url: String? = null
    var headers: Map<String, String>? = null
    // All 32 bits start set; to the defaults constructor a set bit means "use the default", and
    // bit 2 (0x4) belongs to headers, the third parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // role was declared non-nullable, insist it's present
          role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
        }
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        2 -> {
          headers = mapOfStringStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("headers", "headers", reader)
          // Clearing bit 2 marks headers as supplied and turns -1 into 0xfffffffb, which is -5.
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"role":"main","url":"u"} leaves mask0 at -1, so the else branch runs; adding
    // "headers":{} makes it -5, the direct constructor is used, and headers!! cannot fail.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are present.
      return PlaybackStreamDto(
          role = role ?: throw Util.missingProperty("role", "role", reader),
          url = url ?: throw Util.missingProperty("url", "url", reader),
          headers = headers!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then update with the given values
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PlaybackStreamDto> = this.constructorRef ?:
          PlaybackStreamDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // role and url are still checked here. headers is passed as null with its mask bit set, so
      // the constructor uses emptyMap(), and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          role ?: throw Util.missingProperty("role", "role", reader),
          url ?: throw Util.missingProperty("url", "url", reader),
          headers,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * headers is written even when it holds the empty default, so the output always has all three
   * keys.
   */
  override fun toJson(writer: JsonWriter, value_: PlaybackStreamDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("role")
    stringAdapter.toJson(writer, value_.role)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("headers")
    mapOfStringStringAdapter.toJson(writer, value_.headers)
    writer.endObject()
  }
}
