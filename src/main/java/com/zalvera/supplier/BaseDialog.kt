package com.zalvera.supplier

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * Dialog基类: on first show inflates getLayoutId() on a transparent untitled window with the
 * getAnimStyle() animations, then hands the view to showView. BottomAnimation dialogs sit
 * full-width at the bottom; others are centred.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    abstract fun getAnimStyle(): Int

    abstract fun showView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since a window feature can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated without a parent, so the layout root's own size params are dropped; the window
        // decides the size.
        val view = LayoutInflater.from(context).inflate(getLayoutId(), null)
        setContentView(view)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setWindowAnimations(getAnimStyle())
            // Only the bottom animation style gets bottom gravity and full width.
            if (getAnimStyle() == R.style.BottomAnimation) {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        showView(view)
    }
}
