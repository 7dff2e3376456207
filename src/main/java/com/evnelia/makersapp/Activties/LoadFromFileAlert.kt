/*
 * Configures an Anko alert builder, used as a function value, with a yes button that finishes the
 * editor activity.
 */
package com.evnelia.makersapp.Activties

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal class LoadFromFileAlert(val editor: Activity_Editor) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            positiveButton(android.R.string.yes){
                editor.finish()
            }
        }
    }
}
