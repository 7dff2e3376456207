/*
 * Opens an audio file, either from the launch intent's URI or picked through a content chooser,
 * and loads it behind a horizontal progress dialog on two worker threads. When loading finishes,
 * finishOpeningSoundFile fills the title, start and end fields, and the play button drives
 * mPlayer. Saving turns the start and end seconds into frame numbers and hands them to a save
 * thread, whose result afterSavingRingtone registers as a ringtone in MediaStore. The helper
 * threads and runnables get this activity, and with it the shared mPlayer, mSoundFile,
 * mProgressDialog and mLoadingKeepGoing fields.
 */
package com.evnelia.makersapp.Activties

import android.app.*
import android.content.*
import android.media.MediaPlayer
import android.os.*
import android.provider.MediaStore.Audio.Media
import android.widget.*
import com.evnelia.makersapp.R
import com.evnelia.makersapp.SoundEditor.CheapSoundFile
import com.evnelia.makersapp.Views.PlayPauseView
import org.jetbrains.anko.alert
import java.io.File

class Activity_Editor : Activity() {
    var mPlayer: MediaPlayer? = null
    var mFile: File? = null
    var mSoundFile: CheapSoundFile? = null
    var mProgressDialog: ProgressDialog? = null
    /**
     * Set true when a load starts and false when its dialog is cancelled; the progress lambda
     * returns it, so every report after a cancel answers false.
     */
    var mLoadingKeepGoing = false
    var mHandler: Handler? = null
    var Maskhidden: Boolean? = true
    lateinit var outputFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        // Runnables posted here run on the main thread, where views may be touched.
        mHandler = Handler(Looper.getMainLooper())
        val playPause = findViewById<PlayPauseView>(R.id.Play_Pause_View)
        playPause.setOnClickListener {
            mPlayer?.run {
                // With no player yet, the click does nothing; the icon is chosen after toggling,
                // so the pause icon shows while playing.
                if (isPlaying) pause() else start()
                playPause.setImageResource(if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
            }
        }
        findViewById<Button>(R.id.editor_options_button).setOnClickListener {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            mHandler!!.post(RunAnimationRunnable(this, location, findViewById(R.id.editor_options)))
        }
        findViewById<Button>(R.id.editor_save).setOnClickListener { saveRingtone() }
        // With no data the chooser opens, and its result comes back through onActivityResult.
        if (intent.data == null) pickFile() else loadFromFile(intent)
    }

    fun pickFile() = startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), 0)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked, and a cancelled pick leaves the editor empty.
        if (resultCode == RESULT_OK && data?.data != null) loadFromFile(data)
    }

    private fun loadFromFile(data: Intent) {
        mFile = File(data.data!!.path!!)
        mLoadingKeepGoing = true
        mProgressDialog = ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setTitle(R.string.loading)
            setOnCancelListener {
                mLoadingKeepGoing = false
                alert(getString(R.string.loading_cancelled), LoadFromFileAlert(this@Activity_Editor)).show()
            }
            show()
        }
        LoadFromFileMediaThread(this).start()
        LoadFromFileSoundThread(this) {
            // Fractions from 0 to 1 become dialog percentages: 0.25 shows as 25.
            mProgressDialog!!.progress = (100 * it).toInt()
            mLoadingKeepGoing
        }.start()
    }

    private fun field(id: Int) = findViewById<TextView>(id)

    fun finishOpeningSoundFile() {
        mProgressDialog!!.dismiss()
        field(R.id.Editor_song_title).text = mFile!!.nameWithoutExtension
        field(R.id.editor_start).text = "0"
        // Length in seconds rounded to two places: 100 MP3 frames at 44100 Hz give 115200 / 44100
        // = 2.6122, shown as 2.61.
        mSoundFile!!.run { field(R.id.editor_end).text = "${Math.round(numFrames * samplesPerFrame * 100.0 / sampleRate) / 100.0}" }
        mHandler!!.post(ShowPlayPauseRunnable(this))
    }

    private fun saveRingtone() {
        val sound = mSoundFile ?: return
        // Text that is not a number throws NumberFormatException here.
        val start = field(R.id.editor_start).text.toString().toDouble()
        val end = field(R.id.editor_end).text.toString().toDouble()
        // Rounds to the nearest frame: at 44100 Hz, 0.5 s gives 22050 / 1152 = 19.1, so frame 19,
        // and 2 s gives 76.6, so frame 77, which makes 58 frames.
        fun frame(seconds: Double) = Math.round(seconds * sound.sampleRate / sound.samplesPerFrame).toInt()
        // Indeterminate and not cancelable, so a save cannot be abandoned from the dialog.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.saving), true, false)
        // The duration is truncated to whole seconds: 0.5 to 2 gives 1.
        SaveRingToneThread(this, frame(start), frame(end) - frame(start), 0, (end - start).toInt(), end).start()
    }

    fun makeRingtoneFilename(title: CharSequence, extension: String): String? {
        val dir = getExternalFilesDir(Environment.DIRECTORY_RINGTONES) ?: return null
        val name = title.filter { it.isLetterOrDigit() }
        // Non-alphanumerics are dropped, so "Song 1" tries Song1.mp3, then Song11.mp3, Song12.mp3
        // and so on up to suffix 100, returning null if all exist or there is no external
        // directory.
        return (0..100).map { File(dir, "$name${if (it > 0) it else ""}$extension") }.firstOrNull { !it.exists() }?.path
    }

    fun afterSavingRingtone(title: CharSequence, outPath: String, duration: Int, endTime: Double) {
        val file = File(outPath)
        val values = ContentValues()
        values.put(Media.TITLE, title.toString())
        // Seconds to milliseconds.
        values.put(Media.DURATION, duration * 1000)
        values.put(Media.IS_RINGTONE, true)
        values.put(Media.DISPLAY_NAME, file.name)
        // From Android 10 on, MediaStore takes a copy, not a path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put(Media.DATA, outPath) else values.put(Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
        // Throws if the resolver returns no URI.
        val uri = contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values)!!
        // The saved file's bytes are copied into the new MediaStore entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) contentResolver.openOutputStream(uri)!!.use { file.inputStream().copyTo(it) }
        Toast.makeText(this, getString(R.string.saved, file.name), Toast.LENGTH_LONG).show()
    }
}
