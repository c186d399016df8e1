/*
 * Alpha is recomputed on every drawable state change, so pressing gives half opacity and releasing
 * restores full.
 */
package com.zalvera.supplier.component

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An image button that dims while pressed.
 */
class HighlightedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = if (isPressed) 0.5f else 1f
    }
}
