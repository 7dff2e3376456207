/*
 * Decodes the editor's mFile into a CheapSoundFile on a worker thread, with progress going to the
 * given listener. If mLoadingKeepGoing is still true afterwards, the result is posted to mHandler,
 * which either finishes opening the file or shows an error dialog that sends the user back to
 * pickFile.
 */
package com.evnelia.makersapp.Activties

import android.app.AlertDialog
import com.evnelia.makersapp.R
import com.evnelia.makersapp.SoundEditor.CheapSoundFile

internal class LoadFromFileSoundThread(val editor: Activity_Editor, val listener: CheapSoundFile.ProgressListener):Thread(){
    override fun run(){
        try{
            editor.mSoundFile= CheapSoundFile.create(editor.mFile!!.absolutePath,listener)
        }catch (e:Exception){
            editor.mProgressDialog!!.dismiss()
            // Clearing mSoundFile makes the posted block below take the error branch.
            editor.mSoundFile = null
        }
        if (editor.mLoadingKeepGoing){
            editor.mHandler!!.post{
                // A null result or an exception shows the error dialog and does not open the file.
                if (editor.mSoundFile!=null){
                    editor.finishOpeningSoundFile()
                }else{
                    editor.mProgressDialog!!.dismiss()
                    AlertDialog.Builder(editor).setTitle(R.string.editor_error)
                            .setMessage(R.string.editor_error_msg)
                            .setPositiveButton(android.R.string.yes){
                                _, _ ->
                                editor.pickFile()
                            }.show()
                }
            }
        }
    }

}
