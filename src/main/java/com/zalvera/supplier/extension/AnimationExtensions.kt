/*
 * Shows and hides views with an alpha fade, changing their visibility and enabled state along with
 * the animation.
 */
package com.zalvera.supplier.extension

import android.view.View
import android.view.animation.AlphaAnimation

fun View.fadeIn(startAlpha: Float, endAlpha: Float, duration: Long) {
    // A view that is already visible returns here, so a repeated call neither restarts the fade
    // nor changes its state.
    if (visibility == View.VISIBLE) return
    visibility = View.VISIBLE

    //___设置过渡动画___//
    AlphaAnimation(startAlpha, endAlpha).let {
        it.duration = duration
        startAnimation(it)
    }
}

fun View.fadeIn() {
    fadeIn(0f, 1f, 400)
    isEnabled = true
}

fun View.fadeOut() {
    if (visibility != View.VISIBLE) return
    isEnabled = false
    val animation = AlphaAnimation(1f, 0f)
    animation.duration = 400
    this.startAnimation(animation)
    visibility = View.GONE
}
