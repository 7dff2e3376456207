package com.evnelia.makersapp.Activties

import android.app.AlertDialog
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.widget.Toast
import com.evnelia.makersapp.R
import java.io.FileInputStream
import java.io.IOException

/**
 * prepare() blocks until the media is ready, so mPlayer is set up on this worker thread and not on
 * the UI thread.
 */
internal class LoadFromFileMediaThread(val editor: Activity_Editor):Thread(){
    override fun run() {
        try {
            editor.mPlayer = MediaPlayer()
            editor.mPlayer?.setDataSource(editor, Uri.fromFile(editor.mFile))
            editor.mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            editor.mPlayer?.prepare()

        }catch (e:IOException){
            // Fall back to opening the file through a file descriptor.
            try {
                val fis = FileInputStream(editor.mFile)
                editor.mPlayer?.release()
                editor.mPlayer = MediaPlayer()
                // Opens the file through its FileDescriptor instead of a Uri built from the path.
                // A second failure shows the error below, and mPlayer may be left unprepared.
                fis.use { editor.mPlayer?.setDataSource(it.fd) }
                editor.mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                editor.mPlayer?.prepare()

            }catch (e1: IOException){
                e1.printStackTrace()
                // The dialog must be shown on the UI thread.
                editor.runOnUiThread {
                    Toast.makeText(editor, "Please try to change file name", Toast.LENGTH_LONG).show()
                    AlertDialog.Builder(editor).setTitle(R.string.editor_error)
                            .setMessage("${editor.getString(R.string.editor_error_msg)} File name contains Special Characters Please change file name and try again.")
                            .setPositiveButton(android.R.string.yes) { _, _ ->
                                editor.pickFile()
                            }.show()
                }
            }

        }
    }
}
