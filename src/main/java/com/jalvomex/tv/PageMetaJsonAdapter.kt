/*
 * Reads and writes PageMeta as a JSON object with Moshi. fromJson matches each key against a
 * prebuilt options table, keeps each value in a nullable local, skips unknown keys, and builds
 * PageMeta only after the object is closed, so a JSON null or a missing key throws. toJson writes
 * all four names in a fixed order. Both directions go through the one shared Int adapter.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PageMetaJsonAdapter(moshi: Moshi) : JsonAdapter<PageMeta>() {
  /**
   * The index order here must match the when branches in fromJson: page is 0, limit 1, total 2,
   * totalPages 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page", "limit", "total",
      "totalPages")

  /**
   * This one primitive Int adapter is shared by all four fields for reading and writing.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "page")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("PageMeta").append(')') }

  public override fun fromJson(reader: JsonReader): PageMeta {
    var page: Int? = null
    var limit: Int? = null
    var total: Int? = null
    var totalPages: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options. For example, a stray "sort" key lands in
      // the skip branch.
      when (reader.selectName(options)) {
      0 -> {
        // If a key appears twice, the later value wins, because each branch just reassigns its
        // local.
        page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
      }
      1 -> {
        limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit", reader)
      }
      2 -> {
        total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
      }
      3 -> {
        totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages",
            "totalPages", reader)
      }
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        // The value must be skipped as well as the name, or the next hasNext call would see that
        // value in place of a key.
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    // Each field is checked in turn. An object holding only page and limit fails on total, and the
    // exception names that field.
    return PageMeta(
        page = page ?: throw Util.missingProperty("page", "page", reader),
        limit = limit ?: throw Util.missingProperty("limit", "limit", reader),
        total = total ?: throw Util.missingProperty("total", "total", reader),
        totalPages = totalPages ?: throw Util.missingProperty("totalPages", "totalPages", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PageMeta?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page")
    intAdapter.toJson(writer, value_.page)
    writer.name("limit")
    intAdapter.toJson(writer, value_.limit)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("totalPages")
    intAdapter.toJson(writer, value_.totalPages)
    writer.endObject()
  }
}
