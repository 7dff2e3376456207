/*
 * Writes the selected frames of the editor's sound file, with fadeTime applied, to a file named
 * from the song title. MP3 is tried first, and WAV is tried if that throws. A partly written
 * output is deleted before the fallback and after a second failure. On success, the path, duration
 * and endTime go to afterSavingRingtone through mHandler, and every exit path dismisses the
 * progress dialog.
 */
package com.evnelia.makersapp.Activties

import com.evnelia.makersapp.R
import com.evnelia.makersapp.Views.CustomTextView
import java.io.File

internal class SaveRingToneThread(val editor: Activity_Editor,
                                  val startFrame: Int,
                                  val numFrames: Int,
                                  val fadeTime :Int,
                                  val duration:Int,val endTime:Double
                                  ) : Thread() {

    override fun run() {
        // Try MP3 first.
        val titleEdit = editor.findViewById<CustomTextView>(R.id.Editor_song_title)
        var outPath = editor.makeRingtoneFilename(titleEdit!!.text.toString(), ".mp3")
        // A null name from makeRingtoneFilename ends the save with no file written.
        if (outPath == null) {
            editor.mProgressDialog!!.dismiss()
            return
        }
        editor.outputFile = File(outPath)
        var fallThrough = false
        try {
            editor.mSoundFile!!.writeFile(editor.outputFile, startFrame, numFrames, false, false,fadeTime)
        } catch (e: Exception) {
            // try to create a .wav file instead
            if (editor.outputFile.exists()) {
                editor.outputFile.delete()
            }
            fallThrough = true
        }

        // Try to create a .wav file if creating a mp3 failed.
        if (fallThrough) {
            outPath = editor.makeRingtoneFilename(titleEdit.text.toString(), ".wav")
            if (outPath == null) {
                // Here the dismissal is posted to the handler, while the other exits dismiss the
                // dialog directly from this thread.
                editor.mHandler!!.post { editor.mProgressDialog!!.dismiss() }
                return
            }
            editor.outputFile = File(outPath)
            try {
                editor.mSoundFile!!.writeWavFile(editor.outputFile, startFrame, numFrames, false, false,fadeTime)
            } catch (e: Exception) {
                editor.mProgressDialog!!.dismiss()
                if (editor.outputFile.exists()) {
                    editor.outputFile.delete()
                }
                return
            }

        }

        val finalOutPath = outPath
        editor.mHandler!!.post { editor.afterSavingRingtone(titleEdit.text.toString(),
                finalOutPath, duration,endTime) }

        editor.mProgressDialog!!.dismiss()
    }
}
