/*
 * Converts TvVersionDto to and from a JSON object with six keys, using Moshi adapters for nullable
 * ints, booleans and nullable strings. fromJson stores each recognised key in a local and clears
 * one bit of a mask per key read. It then calls the constructor directly when all six keys
 * appeared, or otherwise a reflected defaults constructor that takes the mask so absent fields get
 * their declared defaults. That reflected constructor is looked up once and cached in a field
 * shared by all calls, and toJson writes all six keys in a fixed order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TvVersionDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TvVersionDto>() {
  /**
   * The position of each name is the index selectName returns, so the when branches in fromJson
   * must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("minimumVersion",
      "latestVersion", "updateEnabled", "latestVersionName", "downloadUrl", "releaseNotes")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "minimumVersion")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "updateEnabled")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "latestVersionName")

  /**
   * Filled on the first read that lacks a key; if two first reads race, each may look it up, and
   * either stored result works the same.
   */
  @Volatile
  private var constructorRef: Constructor<TvVersionDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("TvVersionDto").append(')') }

  override fun fromJson(reader: JsonReader): TvVersionDto {
    var minimumVersion: Int? = null
    var latestVersion: Int? = null
    // Starts as false rather than null, so a non-null value can be passed for the primitive
    // boolean parameter when the key is absent.
    var updateEnabled: Boolean? = false
    var latestVersionName: String? = null
    var downloadUrl: String? = null
    var releaseNotes: String? = null
    // All bits start set, and bits 0x1 through 0x20 are cleared as their keys are read, so a bit
    // still set means that key was absent; a repeated key just overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped along with their values instead of failing the read.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          minimumVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (0x1.inv())
        }
        1 -> {
          latestVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (0x2.inv())
        }
        2 -> {
          // An explicit JSON null is rejected here, while nulls for the other five keys are kept
          // as null.
          updateEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("updateEnabled", "updateEnabled", reader)
          mask0 = mask0 and (0x4.inv())
        }
        3 -> {
          latestVersionName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x8.inv())
        }
        4 -> {
          downloadUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x10.inv())
        }
        5 -> {
          releaseNotes = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x20.inv())
        }
      }
    }
    reader.endObject()
    // Equal only when the low six bits are all cleared, meaning every key was present, even if
    // some held null.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return TvVersionDto(
        minimumVersion = minimumVersion,
        latestVersion = latestVersion,
        updateEnabled = updateEnabled as Boolean,
        latestVersionName = latestVersionName,
        downloadUrl = downloadUrl,
        releaseNotes = releaseNotes
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TvVersionDto> = this.constructorRef ?:
          TvVersionDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Boolean::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: a body with only minimumVersion and updateEnabled clears 0x1 and 0x4, leaving
      // mask0 = -6, so the constructor applies defaults for the four fields whose bits stay set.
      return localConstructor.newInstance(
          minimumVersion,
          latestVersion,
          updateEnabled,
          latestVersionName,
          downloadUrl,
          releaseNotes,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Throws on a null value rather than writing JSON null, and writes each property through the
   * same adapter that reads it.
   */
  override fun toJson(writer: JsonWriter, value_: TvVersionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("minimumVersion")
    nullableIntAdapter.toJson(writer, value_.minimumVersion)
    writer.name("latestVersion")
    nullableIntAdapter.toJson(writer, value_.latestVersion)
    writer.name("updateEnabled")
    booleanAdapter.toJson(writer, value_.updateEnabled)
    writer.name("latestVersionName")
    nullableStringAdapter.toJson(writer, value_.latestVersionName)
    writer.name("downloadUrl")
    nullableStringAdapter.toJson(writer, value_.downloadUrl)
    writer.name("releaseNotes")
    nullableStringAdapter.toJson(writer, value_.releaseNotes)
    writer.endObject()
  }
}
