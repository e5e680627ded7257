/*
 * Converts RenewPlaybackRequest to and from a JSON object with two required string fields.
 * fromJson skips unknown names. It reports an explicit null as unexpectedNull and an absent field
 * as missingProperty. It then calls the constructor directly, since there is no mask or defaults
 * path here. toJson writes playbackSessionId and then playbackToken.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RenewPlaybackRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RenewPlaybackRequest>() {
    /**
     * selectName returns the index into this list, which the when branches 0 and 1 depend on.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("playbackSessionId", "playbackToken")

    /**
     * One non-null String adapter serves both fields.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "playbackSessionId")

    override fun toString(): String =
        buildString(42) {
            append("GeneratedJsonAdapter(")
            append("RenewPlaybackRequest")
            append(')')
        }

    override fun fromJson(reader: JsonReader): RenewPlaybackRequest {
        var playbackSessionId: String? = null
        var playbackToken: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    playbackSessionId = this.stringAdapter.fromJson(reader)
                    if (playbackSessionId == null) {
                        throw Util.unexpectedNull(
                            "playbackSessionId",
                            "playbackSessionId",
                            reader,
                        )
                    }
                }

                1 -> {
                    playbackToken = this.stringAdapter.fromJson(reader)
                    if (playbackToken == null) {
                        throw Util.unexpectedNull(
                            "playbackToken",
                            "playbackToken",
                            reader,
                        )
                    }
                }
                -1 -> {
                    // This consumes the unknown name and its whole value, including any nested
                    // structure, so the loop can move on to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Presence is checked only after endObject, so a repeated key simply keeps the last value
        // read.
        if (playbackSessionId == null) {
            throw Util.missingProperty(
                "playbackSessionId",
                "playbackSessionId",
                reader,
            )
        }
        if (playbackToken == null) {
            throw Util.missingProperty("playbackToken", "playbackToken", reader)
        }

        return RenewPlaybackRequest(
            playbackSessionId = playbackSessionId,
            playbackToken = playbackToken,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RenewPlaybackRequest?,
    ) {
        // Only non-null values are accepted; wrap with nullSafe() to allow null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playbackSessionId")
        this.stringAdapter.toJson(writer, value_.playbackSessionId)
        writer.name("playbackToken")
        this.stringAdapter.toJson(writer, value_.playbackToken)
        writer.endObject()
    }
}
