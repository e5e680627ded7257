/*
 * Converts ChannelDto to and from JSON with Moshi. The constructor takes one delegate adapter per
 * field type from the given Moshi. fromJson matches each key against options, reads the value into
 * a local with a delegate, and records in a bit mask which defaulted parameters were seen. It then
 * builds the object either through the primary constructor or through a reflectively found
 * defaults constructor, which it caches. toJson writes every field back in a fixed order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ChannelDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChannelDto>() {
  /**
   * The index of each key here is what selectName returns, and the when branches in fromJson are
   * keyed on it; it also equals the constructor parameter index used for the mask bits, so
   * reordering one without the other breaks decoding.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug", "description",
      "logoUrl", "accessType", "platformVisibility", "isLive", "isFeatured", "sortOrder", "country",
      "categories")

  /**
   * This one non-null String adapter serves the id, name, slug, accessType and platformVisibility
   * branches alike.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isLive")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sortOrder")

  private val countryDtoAdapter: JsonAdapter<CountryDto> = moshi.adapter(CountryDto::class.java,
      emptySet(), "country")

  private val listOfCategoryDtoAdapter: JsonAdapter<List<CategoryDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryDto::class.java),
      emptySet(), "categories")

  @Volatile
  private var constructorRef: Constructor<ChannelDto>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ChannelDto").append(')') }

  /**
   * A JSON null for a non-null field throws unexpectedNull at once, while a field absent
   * altogether is only caught after the loop.
   */
  override fun fromJson(reader: JsonReader): ChannelDto {
    var id: String? = null
    var name: String? = null
    var slug: String? = null
    var description: String? = null
    var logoUrl: String? = null
    var accessType: String? = null
    var platformVisibility: String? = null
    // These starting values are placeholders; when the field is absent they reach the defaults
    // constructor, which ignores them because the matching mask bit is still set.
    var isLive: Boolean? = false
    var isFeatured: Boolean? = false
    var sortOrder: Int? = 0
    var country: CountryDto? = null
    var categories: List<CategoryDto>? = null
    // All bits set means every defaulted parameter is still missing; each branch for such a
    // parameter clears the bit at its parameter index, e.g. description at index 3 clears 8.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug", reader)
        }
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv()).toInt()
        }
        4 -> {
          logoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv()).toInt()
        }
        5 -> {
          accessType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessType",
              "accessType", reader)
        }
        6 -> {
          platformVisibility = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "platformVisibility", "platformVisibility", reader)
          mask0 = mask0 and (64.inv()).toInt()
        }
        7 -> {
          isLive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive", "isLive",
              reader)
          mask0 = mask0 and (128.inv()).toInt()
        }
        8 -> {
          isFeatured = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFeatured",
              "isFeatured", reader)
          mask0 = mask0 and (256.inv()).toInt()
        }
        9 -> {
          sortOrder = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortOrder",
              "sortOrder", reader)
          mask0 = mask0 and (512.inv()).toInt()
        }
        10 -> {
          country = countryDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country",
              "country", reader)
        }
        11 -> {
          categories = listOfCategoryDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "categories", "categories", reader)
          mask0 = mask0 and (2048.inv()).toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff427 is -1 with bits 3, 4, 6, 7, 8, 9 and 11 cleared (8+16+64+128+256+512+2048 =
    // 0xBD8), so it matches only when all seven defaulted fields were read; if just logoUrl is
    // missing the mask stays 0xfffff437 and the else branch runs.
    if (mask0 == 0xfffff427.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ChannelDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
        description = description,
        logoUrl = logoUrl,
        accessType = accessType ?: throw Util.missingProperty("accessType", "accessType", reader),
        platformVisibility = platformVisibility!!,
        isLive = isLive!!,
        isFeatured = isFeatured!!,
        sortOrder = sortOrder!!,
        country = country ?: throw Util.missingProperty("country", "country", reader),
        categories = categories!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: ChannelDto::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          CountryDto::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Two threads racing here can at most repeat the lookup and store an equivalent
        // constructor.
        this.constructorRef = it
      }
      // The trailing mask tells the constructor which arguments to replace with their declared
      // defaults, and the null fills the marker parameter; required fields still throw
      // missingProperty before the call.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          slug ?: throw Util.missingProperty("slug", "slug", reader),
          description,
          logoUrl,
          accessType ?: throw Util.missingProperty("accessType", "accessType", reader),
          platformVisibility,
          isLive,
          isFeatured,
          sortOrder,
          country ?: throw Util.missingProperty("country", "country", reader),
          categories,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all twelve properties in the same key order as options; a null value_ throws instead of
   * writing JSON null, so callers that may pass null wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ChannelDto?) {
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
    writer.name("logoUrl")
    nullableStringAdapter.toJson(writer, value_.logoUrl)
    writer.name("accessType")
    stringAdapter.toJson(writer, value_.accessType)
    writer.name("platformVisibility")
    stringAdapter.toJson(writer, value_.platformVisibility)
    writer.name("isLive")
    booleanAdapter.toJson(writer, value_.isLive)
    writer.name("isFeatured")
    booleanAdapter.toJson(writer, value_.isFeatured)
    writer.name("sortOrder")
    intAdapter.toJson(writer, value_.sortOrder)
    writer.name("country")
    countryDtoAdapter.toJson(writer, value_.country)
    writer.name("categories")
    listOfCategoryDtoAdapter.toJson(writer, value_.categories)
    writer.endObject()
  }
}
