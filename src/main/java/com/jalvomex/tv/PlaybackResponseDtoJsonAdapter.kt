/*
 * Unwraps a {"data": {...}} envelope: fromJson reads only the "data" key and passes its value to
 * the PlaybackResolutionDto adapter, and toJson writes that value back under the same key.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlaybackResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PlaybackResponseDto>() {
  /**
   * Only "data" is recognised; every other top-level key is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val playbackResolutionDtoAdapter: JsonAdapter<PlaybackResolutionDto> =
      moshi.adapter(PlaybackResolutionDto::class.java, emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(PlaybackResponseDto)"

  override fun fromJson(reader: JsonReader): PlaybackResponseDto {
    var data: PlaybackResolutionDto? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under "data" fails immediately; the error messages use the label data_ next
        // to the JSON key data.
        0 -> data = playbackResolutionDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A response without a "data" key throws missingProperty rather than building an envelope.
    return PlaybackResponseDto(
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlaybackResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    playbackResolutionDtoAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
