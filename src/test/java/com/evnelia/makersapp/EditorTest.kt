/*
 * Robolectric tests drive Activity_Editor through its real layout. open launches it on a file URI
 * with a faked MediaPlayer, and idleUntil pumps the main looper while the worker threads run. The
 * fixtures build tiny MP3 and WAV files whose frame layout is known, so titles, end times and
 * saved bytes can be worked out by hand. StartEditor only prints the fields for the file named by
 * -Dsound.
 */
package com.evnelia.makersapp

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore.Audio.Media.*
import android.view.View
import android.widget.*
import com.evnelia.makersapp.Activties.Activity_Editor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import org.robolectric.shadows.util.DataSource.toDataSource
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder.LITTLE_ENDIAN

/**
 * Runs posted main-thread work up to 500 times, 10 ms apart, about five seconds in all, then
 * fails.
 */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail()
}

fun open(file: File): Activity_Editor {
    // Every source reports a 1000 ms duration and prepares with no delay.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    // setup() runs the lifecycle up to resume, so the intent's data starts a load rather than the
    // chooser.
    return buildActivity(Activity_Editor::class.java, Intent(null, Uri.fromFile(file))).setup().get()
}

fun <T : View> Activity_Editor.view(id: Int) = findViewById<T>(id)

/** The start (README): the editor on -Dsound=FILE. */
@RunWith(RobolectricTestRunner::class)
class StartEditor {
    @Test
    fun start() {
        val editor = open(File(System.getProperty("sound")))
        idleUntil { !editor.mProgressDialog!!.isShowing }
        for (id in listOf(R.id.Editor_song_title, R.id.editor_start, R.id.editor_end)) println(editor.view<TextView>(id).text)
    }
}

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /** 128 kbit/s at 44.1 kHz, every other one padded */
    val frames = List(100) { byteArrayOf(-1, -5, (0x90 + it % 2 * 2).toByte(), it.toByte()) + ByteArray(413 + it % 2) }
    /**
     * Each value fills a run of 256 bytes, so a copy taken from the wrong offset differs.
     */
    val samples = ByteArray(16384) { (it shr 8).toByte() }

    fun file(name: String, bytes: ByteArray) = File(getApplication().cacheDir, name).apply { writeBytes(bytes) }

    /**
     * No byte of the leading tag is 0xFF, so the scanner steps over it one byte at a time.
     */
    fun mp3() = file("Song 1.mp3", "ID3 tag".toByteArray() + frames.reduce(ByteArray::plus))

    /** Mono 16-bit PCM at 8 kHz */
    fun wav(data: ByteArray) = ByteBuffer.allocate(44).order(LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + data.size)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2)
            .putShort(16).put("data".toByteArray()).putInt(data.size).array() + data

    fun opened(file: File) = open(file).also {
        // Waits until the play button is shown and the faked player is prepared.
        idleUntil { it.view<View>(R.id.Play_Pause_View).isShown && shadowOf(it.mPlayer).state == ShadowMediaPlayer.State.PREPARED }
    }

    fun Activity_Editor.yesOnAlert() {
        // Waits until the newest dialog is an alert other than the progress dialog.
        idleUntil { getLatestAlertDialog() != mProgressDialog }
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
    }

    fun Activity_Editor.save(start: String, end: String): File {
        view<TextView>(R.id.editor_start).text = start
        view<TextView>(R.id.editor_end).text = end
        view<View>(R.id.editor_save).performClick()
        // Returns outputFile once the saving dialog has closed.
        idleUntil { !mProgressDialog!!.isShowing }
        return outputFile
    }

    @Test
    fun opensMp3() {
        val editor = opened(mp3())
        // 100 frames at 44100 Hz come to 2.61 s, as traced in the editor.
        assertEquals("[Song 1, 0, 2.61]", listOf(R.id.Editor_song_title, R.id.editor_start, R.id.editor_end).map { editor.view<TextView>(it).text }.toString())
        assertFalse(editor.mProgressDialog!!.isShowing)
    }

    @Test
    fun otherFileShowsErrorWhoseYesPicksAnother() {
        // A .txt file is neither MP3 nor WAV, so an error alert appears, and its yes button opens
        // the chooser.
        val editor = open(file("notes.txt", ByteArray(9)))
        editor.yesOnAlert()
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun playerErrorShowsToastAndDialog() {
        val song = mp3()
        ShadowMediaPlayer.addException(toDataSource(getApplication(), Uri.fromFile(song)), IOException())
        // The data source is registered to throw IOException, and the file is deleted before the
        // editor opens it.
        open(song.apply { delete() })
        idleUntil { getTextOfLatestToast() == "Please try to change file name" }
    }

    @Test
    fun cancelledLoadAsksThenClosesTheEditor() {
        val editor = open(mp3())
        // Cancelling clears the load flag and raises the alert whose yes button finishes the
        // activity.
        editor.mProgressDialog!!.cancel()
        editor.yesOnAlert()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun playPauseTogglesPlayerAndIcon() {
        val editor = opened(mp3())
        val button = editor.view<ImageView>(R.id.Play_Pause_View)
        for (playing in listOf(true, false, true)) {
            button.performClick()
            assertEquals(playing, editor.mPlayer!!.isPlaying)
            assertEquals(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play, shadowOf(button.drawable).createdFromResId)
        }
    }

    @Test
    fun optionsButtonTogglesPanels() {
        val editor = opened(mp3())
        for (shown in listOf(true, false, true)) {
            editor.view<View>(R.id.editor_options_button).performClick()
            shadowOf(getMainLooper()).idle()
            // Each click flips the options panel, while the container and Maskhidden take the
            // opposite value.
            assertEquals(listOf(shown, !shown, !shown), listOf(editor.view<View>(R.id.editor_options).isShown,
                    editor.view<View>(R.id.editor_container).isShown, editor.Maskhidden))
        }
    }

    @Test
    fun savesChosenMp3FramesAsRingtoneUnderAFreeName() {
        val editor = opened(mp3())
        // 0.5 s and 2 s round to frames 19 and 77, so frames 19 to 76 are saved unchanged.
        assertArrayEquals(frames.subList(19, 77).reduce(ByteArray::plus), editor.save("0.5", "2").readBytes())
        val row = shadowOf(editor.contentResolver).insertStatements.last().contentValues
        // (2 − 0.5).toInt() is 1 second, stored as 1000 ms.
        assertEquals("[Song 1, 1000, true]", listOf(row[TITLE], row[DURATION], row[IS_RINGTONE]).toString())
        assertEquals("Saved Song1.mp3", getTextOfLatestToast())
        // Song1.mp3 now exists, so the next free name gets suffix 1.
        assertEquals("Song11.mp3", editor.save("0.5", "2").name)
    }

    @Test
    fun savesChosenWavSamplesWithHeader() {
        // At 8000 Hz, 0.144 s is frame 1 and 0.864 s is frame 6, so the five 2304-byte blocks from
        // byte 2304 to 13824 are kept.
        val saved = opened(file("Tone.wav", wav(samples))).save("0.144", "0.864")
        assertArrayEquals(wav(samples.copyOfRange(2304, 13824)), saved.readBytes())
    }
}
