/*
 * getInstance returns the dialog already built for a context while it still exists, otherwise it
 * builds one. Map keys are weakly held and the values are WeakReferences, so a dialog can be
 * collected along with its context. The constructor is private, so getInstance is the way to get
 * one.
 */
package com.zalvera.supplier.component

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ProgressBar
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * A small dialog with a spinning ProgressBar, one per context.
 */
class LoadingDialog private constructor(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Taps outside do not dismiss it; the back key still cancels it.
        setCanceledOnTouchOutside(false)
    }

    companion object {
        private val dialogs = WeakHashMap<Context, WeakReference<LoadingDialog>>()

        fun getInstance(context: Context): LoadingDialog =
            dialogs[context]?.get() ?: LoadingDialog(context).also { dialogs[context] = WeakReference(it) }
    }
}
