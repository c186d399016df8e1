/*
 * Inflates view_text_image_view into itself and takes child 0 as the picture and child 1 as the
 * label. The layout's child order must therefore stay image first, then text.
 */
package com.zalvera.supplier.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalvera.supplier.R
import com.zalvera.supplier.extension.setImage

/**
 * A picture with a status word (e.g. 补货中) over it; the word is hidden when empty.
 */
class TextImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val imageView: ImageView
    private val textView: TextView

    init {
        View.inflate(context, R.layout.view_text_image_view, this)
        imageView = getChildAt(0) as ImageView
        textView = getChildAt(1) as TextView
    }

    fun setImage(url: String?) {
        imageView.setImage(context, url)
    }

    fun setText(text: String?) {
        textView.text = text
        // Both null and "" give GONE, so an empty label takes no space.
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
