/*
 * Reads the display width in pixels from a context's resources.
 */
package com.evnelia.makersapp.Utils

import android.content.Context

object Pixels {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
}
