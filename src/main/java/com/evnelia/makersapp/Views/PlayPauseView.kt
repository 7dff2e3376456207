/*
 * An ImageView subclass that adds no behaviour of its own.
 */
package com.evnelia.makersapp.Views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PlayPauseView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
