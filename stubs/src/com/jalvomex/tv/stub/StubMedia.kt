// Stand-in for the app's backend (not a defect, not part of the app): the media that BackendStub
// serves, generated here in code. Silent MPEG-1 Layer III audio (one HLS segment or a whole
// progressive file) and small solid PNG images for logos and banners.
package com.jalvomex.tv.stub

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Builds media bytes in memory with no shared state, so calls may come in any order. hlsSegment
 * puts an ID3 v2.4 PRIV tag with sync-safe sizes ahead of silentMp3's repeated frame; segment 2
 * gets timestamp 2 * 125 * 24 * 90 = 540000. mediaPlaylist lists SEGMENT_COUNT such segments, each
 * carrying the caller's query. png deflates filtered rows and wraps them in CRC-checked chunks.
 */
internal object StubMedia {
    /** One frame: 1152 samples at 48 kHz = 24 ms; 32 kbit/s mono gives 144 * 32000 / 48000 = 96 bytes. */
    const val FRAME_MS = 24
    const val SEGMENT_FRAMES = 125 // 3.000 s per HLS segment
    const val SEGMENT_COUNT = 20

    /**
     * Header FF FB 14 C0: MPEG-1, Layer III, no CRC, 32 kbit/s, 48 kHz, no padding, mono. The
     * 17 bytes of side information and the main data stay zero: no Huffman data, so silence.
     */
    private fun silentFrame() = ByteArray(96).also {
        it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x14; it[3] = 0xC0.toByte()
    }

    fun silentMp3(frames: Int): ByteArray {
        val frame = silentFrame()
        val out = ByteArrayOutputStream(frames * frame.size)
        repeat(frames) { out.write(frame) }
        return out.toByteArray()
    }

    /**
     * A packed-audio HLS segment: the ID3 PRIV tag that carries the 90 kHz timestamp of its first
     * sample (RFC 8216, 3.4), then the frames.
     */
    fun hlsSegment(index: Int): ByteArray {
        val owner = "com.apple.streaming.transportStreamTimestamp".toByteArray() + 0.toByte()
        val timestamp = index.toLong() * SEGMENT_FRAMES * FRAME_MS * 90
        val frameData = owner + ByteArray(8) { (timestamp shr (56 - 8 * it)).toByte() }
        val out = ByteArrayOutputStream()
        out.write("ID3".toByteArray()); out.write(byteArrayOf(4, 0, 0))
        out.write(syncSafe(10 + frameData.size))
        out.write("PRIV".toByteArray()); out.write(syncSafe(frameData.size)); out.write(byteArrayOf(0, 0))
        out.write(frameData)
        out.write(silentMp3(SEGMENT_FRAMES))
        return out.toByteArray()
    }

    private fun syncSafe(n: Int) = ByteArray(4) { ((n shr (21 - 7 * it)) and 0x7F).toByte() }

    fun mediaPlaylist(query: String): String = buildString {
        val seconds = SEGMENT_FRAMES * FRAME_MS / 1000.0
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${Math.ceil(seconds).toInt()}\n")
        append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n")
        repeat(SEGMENT_COUNT) { append("#EXTINF:%.3f,\nseg-$it.mp3?$query\n".format(java.util.Locale.ROOT, seconds)) }
        append("#EXT-X-ENDLIST\n")
    }

    /** An RGB image in a colour taken from [seed], with a lighter centred block. */
    fun png(width: Int, height: Int, seed: String): ByteArray {
        val hash = seed.hashCode()
        val base = intArrayOf(hash and 0x7F, (hash shr 8) and 0x7F, (hash shr 16) and 0x7F)
        val rows = ByteArrayOutputStream()
        for (y in 0 until height) {
            rows.write(0) // filter type None
            for (x in 0 until width) {
                val inner = x in width / 4 until width * 3 / 4 && y in height / 4 until height * 3 / 4
                base.forEach { rows.write(if (inner) it + 120 else it) }
            }
        }
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(rows.toByteArray()) } }
        val ihdr = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk(out, "IHDR", ihdr.toByteArray())
        chunk(out, "IDAT", idat.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(data) }
        DataOutputStream(out).apply {
            writeInt(data.size); write(type.toByteArray()); write(data); writeInt(crc.value.toInt())
        }
    }
}
