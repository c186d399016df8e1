/*
 * Extends the adapter library's view holder with setters that format data into item views: images,
 * badges, span-styled prices, struck-through original prices and dates. Each setter looks up the
 * child view by id, writes to it and returns the same holder, so calls chain in one expression.
 * The price setters build a SpannableStringBuilder and layer color and absolute-size spans over
 * index ranges computed from the formatted string before passing it to setText.
 */
package com.zalvera.supplier.base

import android.support.annotation.IdRes
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.zalvera.supplier.R
import com.zalvera.supplier.color
import com.zalvera.supplier.sp
import com.zalvera.supplier.round
import com.zalvera.supplier.extension.setBadgeNumber
import com.zalvera.supplier.extension.setImage
import com.zalvera.supplier.utils.CalendarUtils

/**
 * ViewHolder基类
 */
open class SuperViewHolder(view: View?) : BaseViewHolder(view) {

    /**
     * 设置ImageView
     *
     * @param viewId    ImageView Id
     * @param imageUrl  Url
     */
    fun setImage(@IdRes viewId: Int, imageUrl: String?):SuperViewHolder{
        // A null URL leaves the ImageView as it is rather than clearing it.
        if (imageUrl != null){
            val view = getView<ImageView>(viewId)
            view.setImage(itemView.context, imageUrl)
        }
        return this
    }

    /**
     * 设置Badge
     *
     * @param viewId id
     * @param number 角标
     */
    fun setBadgeNumber(@IdRes viewId: Int, number: Int?):SuperViewHolder{
        val view: View? = getView(viewId)
        // A null number is shown as a badge of 0.
        view?.let { view.setBadgeNumber(itemView.context, number ?: 0) }
        return this
    }

    /**
     * 设置自定义字体price
     *
     * @param viewId    TextView Id
     * @param price     价钱
     * @param unit      单位
     */
    fun setPrice(@IdRes viewId: Int, price: Float?, unit:String):SuperViewHolder{
        // Splits Float.toString on the dot, so 12.5f gives first "12" and last "5"; a null price
        // makes both empty, and the text becomes "¥." followed by the unit.
        val first = price?.toString()?.split(".")?.firstOrNull() ?: ""
        val last = price?.toString()?.split(".")?.lastOrNull() ?: ""
        val content = "¥$first.$last$unit"// 拼凑价钱
        // Spans use end-exclusive ranges: with content "¥12.5/kg" (length 8, unit length 3), red
        // covers 0..5, gray 5..8, the ¥ gets the small size on 0..1, "12." the big size on 1..4,
        // and "5/kg" the small size on 4..8.
        val span = SpannableStringBuilder(content)
        val red = ForegroundColorSpan(itemView.context.color(R.color.red))// 设置的金额颜色样式
        val gray = ForegroundColorSpan(itemView.context.color(R.color.text_3))// 设置的单位颜色样式

        val fontLittleSize = AbsoluteSizeSpan(14.sp)// 小号字体大小
        val fontBigSize = AbsoluteSizeSpan(21.sp)// 大号字体大小

        // 设置金额的span
        span.setSpan(red, 0, content.length - unit.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 设置单位的span
        span.setSpan(gray, content.length - unit.length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ¥小号
        span.setSpan(fontLittleSize, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 金额整数大号
        span.setSpan(fontBigSize, 1, "¥$first.".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 金额小数小号
        span.setSpan(fontLittleSize, "¥$first.".length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(viewId, span)
        return this
    }


    /**
     * 设置自定义字体price
     *
     * @param viewId    TextView Id
     * @param price     价钱
     * @param unit      单位
     */
    fun setPriceFontMax17(@IdRes viewId: Int, price: Float?, unit:String):SuperViewHolder{
        // Same layout as setPrice, with 12sp and 17sp in place of 14sp and 21sp.
        val first = price?.toString()?.split(".")?.firstOrNull() ?: ""
        val last = price?.toString()?.split(".")?.lastOrNull() ?: ""
        val content = "¥$first.$last$unit"// 拼凑价钱
        val span = SpannableStringBuilder(content)
        val red = ForegroundColorSpan(itemView.context.color(R.color.red))// 设置的金额颜色样式
        val gray = ForegroundColorSpan(itemView.context.color(R.color.text_3))// 设置的单位颜色样式

        val fontLittleSize = AbsoluteSizeSpan(12.sp)// 小号字体大小
        val fontBigSize = AbsoluteSizeSpan(17.sp)// 大号字体大小

        // 设置金额的span
        span.setSpan(red, 0, content.length - unit.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 设置单位的span
        span.setSpan(gray, content.length - unit.length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ¥小号
        span.setSpan(fontLittleSize, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 金额整数大号
        span.setSpan(fontBigSize, 1, "¥$first.".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 金额小数小号
        span.setSpan(fontLittleSize, "¥$first.".length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(viewId, span)
        return this
    }

    /**
     * 设置中划线TextView
     *
     * @param viewId TextView id
     * @param content span
     */
    fun setStrikethroughSpan(@IdRes viewId: Int, content: String): SuperViewHolder {
        val span = SpannableStringBuilder(content)
        span.setSpan(StrikethroughSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(viewId, span)
        return this
    }

    /**
     * 设置原价
     *
     * @param viewId    TextView Id
     * @param price     原价
     */
    fun setOriginalPrice(@IdRes viewId: Int, price: Float):SuperViewHolder{
        // A price of zero or below shows empty text instead of a struck-through ¥ amount.
        if (price > 0) {
            setStrikethroughSpan(viewId, "¥${price}")
        } else {
            setStrikethroughSpan(viewId, "")
        }
        return this
    }

    /**
     * 设置时间
     *
     * @param viewId        TextView
     * @param timestamp     时间戳
     */
    fun setDate(@IdRes viewId: Int, timestamp:String?):SuperViewHolder{
        if (timestamp != null){
            // The string is parsed as a Long and formatted by CalendarUtils.ymdhm; a non-numeric
            // string throws NumberFormatException, while null leaves the text unchanged.
            setText(viewId, CalendarUtils.ymdhm(timestamp.toLong()))
        }
        return this
    }

    /**
     * 设置订单付款金额
     *
     * @param viewId        TextView
     * @param price         付款金额
     */
    fun setOrderPrice(@IdRes viewId: Int, price:Float):SuperViewHolder{
        // The text is ¥ followed by the output of the round() extension for the price.
        val span = SpannableStringBuilder("¥${price.round()}")
        val fontLittle = AbsoluteSizeSpan(13.sp)// 小号字体大小
        val fontCenter = AbsoluteSizeSpan(14.sp)// 中号字体大小
        val fontBig = AbsoluteSizeSpan(17.sp)// 大号字体大小

        span.setSpan(fontLittle, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)// ¥小号
        span.setSpan(fontBig, 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)// 金额整数大号
        // The last two characters also receive the middle size, layered over the big span set on
        // the rest of the amount.
        span.setSpan(fontCenter, span.length - 2, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)// 金额小数中号

        setText(viewId, span)
        return this
    }

    /**
     * 设置view是否选中
     *
     * @param viewId id
     * @param isSelected  是否选中
     */
    fun setSelected(@IdRes viewId: Int, isSelected: Boolean):SuperViewHolder{
        val view = getView<View>(viewId)
        // Sets View.isSelected, which drives selected-state drawables and colors on that view.
        view.isSelected = isSelected
        return this
    }

}
