/*
 * Converts TvDefaultChannelDto to and from a JSON object keyed id, name, slug, logoUrl and
 * accessType. Reading stores each matched value in a local and clears a mask bit when logoUrl
 * appears. After the object closes, the required strings are checked. If logoUrl was seen, the
 * DTO's normal constructor is called; otherwise a defaults constructor, found by reflection and
 * cached, is used. Writing emits all five keys in a fixed order.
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
public class TvDefaultChannelDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TvDefaultChannelDto>() {
  /**
   * Each key's position here is the index selectName returns, so the when branches in fromJson
   * depend on this order.
   */
  private val options = JsonReader.Options.of("id", "name", "slug", "logoUrl", "accessType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "logoUrl")

  /**
   * Looked up on the first read that needs defaults and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<TvDefaultChannelDto>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TvDefaultChannelDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): TvDefaultChannelDto {
    // All bits start set; clearing bit 3, logoUrl's parameter index, marks that the JSON supplied
    // it.
    var mask0 = -1
    reader.beginObject()

    var id: String? = null
    var name: String? = null
    var slug: String? = null
    var logoUrl: String? = null
    var accessType: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = stringAdapter.fromJson(reader)
          // An explicit JSON null fails here at once, while an absent key is only caught after
          // endObject; a repeated key overwrites the earlier value.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          // name
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        2 -> {
          // slug
          slug = stringAdapter.fromJson(reader)
          if (slug == null) {
            throw Util.unexpectedNull("slug", "slug", reader)
          }
        }
        3 -> {
          // logoUrl
          logoUrl = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even for JSON null, so an explicit null replaces the constructor's
          // logoUrl default instead of falling back to it.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // accessType
          accessType = stringAdapter.fromJson(reader)
          if (accessType == null) {
            throw Util.unexpectedNull("accessType", "accessType", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with logoUrl present, the mask becomes 0xfffffff7 and the direct call is taken;
    // with it absent, the mask stays -1 and the constructor applies its own logoUrl default.
    if (mask0 == 0xfffffff7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TvDefaultChannelDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
        logoUrl = logoUrl,
        accessType = accessType ?: throw Util.missingProperty("accessType",
            "accessType", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (may use DefaultConstructorMarker
      // or primitive defaults)
      val localConstructor: Constructor<TvDefaultChannelDto> = this.constructorRef ?:
          TvDefaultChannelDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // After the declared parameters come the mask, which tells the constructor which defaults to
      // apply, and a null marker that only selects this signature.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        slug ?: throw Util.missingProperty("slug", "slug", reader),
        logoUrl,
        accessType ?: throw Util.missingProperty("accessType", "accessType", reader),
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TvDefaultChannelDto?) {
    // Callers must wrap the adapter with nullSafe to write a null DTO.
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

    writer.name("logoUrl")
    nullableStringAdapter.toJson(writer, value_.logoUrl)

    writer.name("accessType")
    stringAdapter.toJson(writer, value_.accessType)

    writer.endObject()
  }
}
