/*
 * Makes the editor's play/pause view visible through runOnUiThread, so this Runnable may be run
 * from any thread.
 */
package com.evnelia.makersapp.Activties

import android.view.View
import com.evnelia.makersapp.R
import com.evnelia.makersapp.Views.PlayPauseView

internal class ShowPlayPauseRunnable(val editor: Activity_Editor):Runnable{
    override fun run() {
        editor.runOnUiThread {
            val playPauseIcon = editor.findViewById<PlayPauseView>(R.id.Play_Pause_View)
            playPauseIcon!!.visibility = View.VISIBLE
        }
    }

}
