package com.zalvera.supplier.component

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * The app's button view.
 */
class Button(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
