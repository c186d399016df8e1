/*
 * Top-level helpers for colours, sp and dp to pixels, decimal rounding, toasts and the soft
 * keyboard. Several helpers come both as a Context or Fragment extension and as a plain function.
 * Each pair would compile to the same static signature, so @JvmName gives one of them a separate
 * JVM name.
 */
package com.zalvera.supplier

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import java.math.BigDecimal
import java.math.RoundingMode

@JvmName("colorOf")
fun Context.color(id: Int): Int = ContextCompat.getColor(this, id)

fun color(context: Context, id: Int): Int = context.color(id)

/**
 * sp in pixels, e.g. for AbsoluteSizeSpan
 */
val Int.sp: Int
    /**
     * Uses the system display metrics rather than a context's, so the result follows the device
     * font scale; at a scaled density of 2.0, 14.sp gives 28.
     */
    @JvmName("spOf") get() = getSp(this)

@JvmName("getSpOf")
fun Int.getSp(): Int = getSp(this)

/**
 * toInt() cuts off the fraction, so 20.7 pixels becomes 20.
 */
fun getSp(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), Resources.getSystem().displayMetrics).toInt()

/**
 * Adding 0.5 before truncating rounds to the nearest pixel; 15dp at density 1.5 is 22.5 + 0.5 =
 * 23.
 */
fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

@JvmName("dip2pxOf")
fun Context.dip2px(dp: Float): Int = dip2px(this, dp)

/**
 * Rounds half up to [scale] decimals, e.g. 12.345f gives 12.35 and 3f gives 3.00
 */
fun Float.round(scale: Int = 2): BigDecimal = BigDecimal(toString()).setScale(scale, RoundingMode.HALF_UP)

/**
 * Building from toString() keeps the digits as printed, so 2.675 becomes 2.68; the exact binary
 * value would round down to 2.67.
 */
fun Double.round(scale: Int = 2): BigDecimal = BigDecimal(toString()).setScale(scale, RoundingMode.HALF_UP)

fun showToast(context: Context?, content: String) {
    // With a null context, for example a fragment no longer attached, nothing is shown.
    context?.let { Toast.makeText(it, content, Toast.LENGTH_SHORT).show() }
}

fun showToast(fragment: Fragment, content: String) = showToast(fragment.context, content)

@JvmName("toast")
fun Context.showToast(content: String) = showToast(this, content)

@JvmName("toast")
fun Fragment.showToast(content: String) = showToast(context, content)

fun hideKeyboard(activity: Activity) {
    // When no view has focus there is nothing to hide, so it returns at once.
    val view = activity.currentFocus ?: return
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Focuses the field and raises the keyboard once the view is attached
 */
fun EditText.showKeyboard() {
    requestFocus()
    post {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
