/*
 * Converts PlaybackResolutionDto to and from a JSON object with nine required keys: eight hold
 * strings and one, "source", holds a nested object. Reading matches each key against a fixed name
 * table. String values go to one shared String adapter, and the "source" value goes to the
 * PlaybackStreamDto adapter taken from the same Moshi instance. The DTO is built only after the
 * whole object has been read. Writing emits the same nine keys in a fixed order, and a null field
 * value, a missing key or a null DTO handed to toJson each ends in an exception.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlaybackResolutionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PlaybackResolutionDto>() {
  /**
   * selectName returns the position of a key in this list, so this order must match the 0 to 8
   * branches in fromJson; a name not in the list yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channelId",
      "playbackSessionId", "playbackToken", "issuedAt", "expiresAt", "renewAfter",
      "protectionLevel", "accessType", "source")

  /**
   * One String adapter serves all eight string fields, for both reading and writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "channelId")

  /**
   * Delegate for the nested "source" object, so PlaybackStreamDto's own rules, such as its default
   * for headers, apply inside it.
   */
  private val playbackStreamDtoAdapter: JsonAdapter<PlaybackStreamDto> =
      moshi.adapter(PlaybackStreamDto::class.java, emptySet(), "source")

  override fun toString(): String = "GeneratedJsonAdapter(PlaybackResolutionDto)"

  /**
   * Keys may arrive in any order and each local is filled as its key is seen; if a key repeats,
   * the later value wins. A local that is still null here means "not seen", and that is checked
   * only after endObject.
   */
  override fun fromJson(reader: JsonReader): PlaybackResolutionDto {
    var channelId: String? = null
    var playbackSessionId: String? = null
    var playbackToken: String? = null
    var issuedAt: String? = null
    var expiresAt: String? = null
    var renewAfter: String? = null
    var protectionLevel: String? = null
    var accessType: String? = null
    var source: PlaybackStreamDto? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field throws at once and names the field, so a null
        // value is reported differently from an absent key.
        0 -> channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
            "channelId", reader)
        1 -> playbackSessionId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("playbackSessionId", "playbackSessionId", reader)
        2 -> playbackToken = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("playbackToken", "playbackToken", reader)
        3 -> issuedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuedAt",
            "issuedAt", reader)
        4 -> expiresAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresAt",
            "expiresAt", reader)
        5 -> renewAfter = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("renewAfter",
            "renewAfter", reader)
        6 -> protectionLevel = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("protectionLevel", "protectionLevel", reader)
        7 -> accessType = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("accessType", "accessType", reader)
        8 -> source = playbackStreamDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName comes first because an unmatched selectName leaves the reader on the name;
          // skipping the name and then the value lets unknown keys pass without error.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key never seen throws missingProperty; the checks run in parameter order, so when
    // several keys are missing only the first absent one, starting from channelId, is reported.
    return PlaybackResolutionDto(
        channelId = channelId ?: throw Util.missingProperty("channelId", "channelId", reader),
        playbackSessionId = playbackSessionId ?: throw Util.missingProperty("playbackSessionId",
            "playbackSessionId", reader),
        playbackToken = playbackToken ?: throw Util.missingProperty("playbackToken",
            "playbackToken", reader),
        issuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "issuedAt", reader),
        expiresAt = expiresAt ?: throw Util.missingProperty("expiresAt", "expiresAt", reader),
        renewAfter = renewAfter ?: throw Util.missingProperty("renewAfter", "renewAfter", reader),
        protectionLevel = protectionLevel ?:
            throw Util.missingProperty("protectionLevel", "protectionLevel", reader),
        accessType = accessType ?: throw Util.missingProperty("accessType", "accessType", reader),
        source = source ?: throw Util.missingProperty("source", "source", reader)
    )
  }

  /**
   * Writes every key unconditionally, in the same order as the options table; a null DTO throws,
   * and wrapping the adapter with nullSafe() is how to write JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: PlaybackResolutionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channelId")
    stringAdapter.toJson(writer, value_.channelId)
    writer.name("playbackSessionId")
    stringAdapter.toJson(writer, value_.playbackSessionId)
    writer.name("playbackToken")
    stringAdapter.toJson(writer, value_.playbackToken)
    writer.name("issuedAt")
    stringAdapter.toJson(writer, value_.issuedAt)
    writer.name("expiresAt")
    stringAdapter.toJson(writer, value_.expiresAt)
    writer.name("renewAfter")
    stringAdapter.toJson(writer, value_.renewAfter)
    writer.name("protectionLevel")
    stringAdapter.toJson(writer, value_.protectionLevel)
    writer.name("accessType")
    stringAdapter.toJson(writer, value_.accessType)
    writer.name("source")
    playbackStreamDtoAdapter.toJson(writer, value_.source)
    writer.endObject()
  }
}
