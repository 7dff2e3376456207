// Stand-in for Anko's alert (no registry serves it), over an AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Offers only positiveButton; Anko's builder also has title and negativeButton.
 */
class AlertBuilder<D>(context: Context) {
    internal val builder = AlertDialog.Builder(context)

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, init: AlertBuilder<DialogInterface>.() -> Unit) =
        AlertBuilder<DialogInterface>(this).apply { builder.setMessage(message); init() }
