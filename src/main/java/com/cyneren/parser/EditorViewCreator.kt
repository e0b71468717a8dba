package com.cyneren.parser

import android.content.Context
import android.text.Layout
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import com.lormevio.notate.R

/** Lays out a note's text off-screen, as the editor shows it, at a given width in pixels. */
class EditorViewCreator {

    fun layout(context: Context, text: Spanned, width: Int): Layout {
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
        paint.textSize = context.resources.getDimension(R.dimen.editor_default_font_size)
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width).build()
    }
}
