/*
 * Reads a whole .mp3 or .wav file into memory, scans it once into a list of offset and length
 * spans, one per frame, and writes any run of those spans back out byte for byte, so cutting needs
 * no decoding. create picks the reader from the file extension. The readers report progress after
 * each frame and stop as soon as the listener answers false. The WAV reader remembers where the
 * fmt chunk's body lies so write can copy it into a fresh header. samplesPerFrame is fixed at
 * 1152, which for WAV matches blocks of 2304 bytes per channel of 16-bit samples.
 */
package com.evnelia.makersapp.SoundEditor

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder.LITTLE_ENDIAN

/** A sound file read as frames, undecoded: MPEG-1 Layer III frames, or a 16-bit PCM WAV's samples. */
class CheapSoundFile private constructor(private val bytes: ByteArray, private val wav: Boolean) {
    fun interface ProgressListener {
        fun reportProgress(fractionComplete: Double): Boolean
    }

    private val buffer = ByteBuffer.wrap(bytes).order(LITTLE_ENDIAN)
    private val frames = ArrayList<Pair<Int, Int>>() // offsets and lengths
    val numFrames get() = frames.size
    var sampleRate = 0
    val samplesPerFrame = 1152
    private var channels = 0
    private var fmt = 0

    private fun addFrame(offset: Int, length: Int, listener: ProgressListener): Boolean {
        frames.add(Pair(offset, length))
        // The fraction of the file consumed so far, taken from the end of the newest frame.
        return listener.reportProgress((offset + length) / bytes.size.toDouble())
    }

    private fun readMp3(listener: ProgressListener) {
        var pos = 0
        while (pos + 4 <= bytes.size) {
            val header = bytes[pos + 2].toInt() and 0xFF
            val rate = RATES[header shr 2 and 3]
            // The third header byte holds the bitrate index in bits 4 to 7, the rate index in bits
            // 2 and 3 and padding in bit 1: 0x90 gives 144000 * 128 / 44100 = 417 bytes, and 0x92
            // gives 418.
            val length = if (rate == 0) 0 else 144000 * BITRATES[header shr 4] / rate + (header shr 1 and 1)
            // A frame must begin 0xFF then 0xFA or 0xFB, with a usable bitrate and rate; otherwise
            // the scan moves on one byte.
            if (bytes[pos] != (-1).toByte() || bytes[pos + 1].toInt() and 0xFE != 0xFA || length == 0) {
                pos++ // no frame starts here, as in an ID3 tag
            } else {
                sampleRate = rate
                // A frame running past the end of the file is not added, and the scan stops.
                if (pos + length > bytes.size || !addFrame(pos, length, listener)) return
                pos += length
            }
        }
    }

    private fun readWav(listener: ProgressListener) {
        // Skips the 12-byte RIFF and WAVE preamble.
        var pos = 12
        while (pos + 8 <= bytes.size) {
            val id = String(bytes, pos, 4)
            val size = buffer.getInt(pos + 4)
            pos += 8
            if (id == "fmt ") {
                // Only PCM (format 1) with 16 bits per sample is accepted.
                if (buffer.getShort(pos).toInt() != 1 || buffer.getShort(pos + 14).toInt() != 16) throw IOException()
                channels = buffer.getShort(pos + 2).toInt()
                sampleRate = buffer.getInt(pos + 4)
                fmt = pos
            } else if (id == "data" && channels > 0) {
                val end = minOf(pos + size, bytes.size)
                // The last block may be short: 16384 mono bytes make seven 2304-byte blocks plus
                // one of 256.
                while (pos < end && addFrame(pos, minOf(2304 * channels, end - pos), listener)) pos += 2304 * channels
                return
            }
            // Chunks are padded to an even length.
            pos += size + (size and 1)
        }
        // Reached only when no data chunk follows a fmt chunk.
        throw IOException()
    }

    fun writeFile(outputFile: File, startFrame: Int, numFrames: Int, fadeIn: Boolean, fadeOut: Boolean, fadeTime: Int) =
            write(outputFile, startFrame, numFrames, false)

    fun writeWavFile(outputFile: File, startFrame: Int, numFrames: Int, fadeIn: Boolean, fadeOut: Boolean, fadeTime: Int) =
            write(outputFile, startFrame, numFrames, true)

    private fun write(outputFile: File, startFrame: Int, count: Int, asWav: Boolean) {
        if (asWav != wav) throw IOException() // there is no MP3 encoder, and MP3 is not decoded
        // A count past the end is clipped, but a start frame beyond numFrames makes subList throw.
        val chosen = frames.subList(startFrame, minOf(startFrame + count, numFrames))
        val length = chosen.sumOf { it.second }
        // For WAV, a 44-byte header is written first, holding RIFF size 36 plus the data length,
        // the source's 16 fmt bytes, and the data length.
        outputFile.outputStream().use { out ->
            if (wav) out.write(ByteBuffer.allocate(44).order(LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + length)
                    .put("WAVEfmt ".toByteArray()).putInt(16).put(bytes, fmt, 16).put("data".toByteArray()).putInt(length).array())
            for ((offset, size) in chosen) out.write(bytes, offset, size)
        }
    }

    companion object {
        /**
         * MPEG-1 Layer III bitrates in kbit/s, by header index; 0 marks the free and invalid
         * indices.
         */
        private val BITRATES = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0)
        /**
         * MPEG-1 sample rates by index; 0 marks the reserved one.
         */
        private val RATES = intArrayOf(44100, 48000, 32000, 0)

        /** Null for a file that is neither .mp3 nor .wav. */
        fun create(path: String, listener: ProgressListener): CheapSoundFile? {
            // Compared in lower case, so .MP3 is accepted too.
            val type = File(path).extension.lowercase()
            if (type != "mp3" && type != "wav") return null
            return CheapSoundFile(File(path).readBytes(), type == "wav").apply {
                if (wav) readWav(listener) else readMp3(listener)
            }
        }
    }
}
