/*
 * Helpers that draw badge counts with QBadgeView and load images with Glide. The badge helper
 * keeps the Badge it builds in the view's tag, so later calls only update the number. The image
 * helpers put BuildConfig.IMAGE_DOMAIN_NAME in front of relative paths.
 */
package com.zalvera.supplier.extension

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.zalvera.supplier.BuildConfig
import com.zalvera.supplier.color
import com.zalvera.supplier.R

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * 设置角标
 */
fun View.setBadgeNumber(
    context: Context?,
    number: Int,
    offsetX: Float = 0f,
    offsetY: Float = 0f
) {
    context?.run {
        // A null tag means no badge has been built yet, so one is created and stored in the tag.
        val badge = this@setBadgeNumber.tag as Badge?
        if (badge == null) {
            this@setBadgeNumber.tag = QBadgeView(this).bindTarget(this@setBadgeNumber).setBadgeNumber(number)
                .setBadgeTextSize(12f, true)
                .setGravityOffset(offsetX, offsetY, true)
                .setBadgeTextColor(color(R.color.white))
                .setBadgeBackgroundColor(color(R.color.yellow))
                .stroke(color(R.color.white), 1f, true)
        } else {
            badge.setBadgeNumber(number)
        }
    }
}

/**
 * 设置显示图片（ImageView）
 */
fun ImageView.setImage(context: Context?, imageUrl:String?) {
    // A null context, a null url or an empty url loads nothing and leaves the view unchanged.
    context?.let { ctx ->
        imageUrl?.let { url ->
            if(url.isNotEmpty()) {
                // For example, "/a.png" becomes IMAGE_DOMAIN_NAME + "/a.png", while any url
                // starting with "http", https included, is used as it is.
                val imgConstUrl = if(url.startsWith("http")) url else BuildConfig.IMAGE_DOMAIN_NAME + url
                Glide.with(ctx).load(imgConstUrl).into(this)
            }
        }
    }
}

/**
 * 设置显示图片（AppCompatImageView）
 */
fun AppCompatImageView.setImage(context: Context?, imageUrl:String?) {
    context?.let { ctx ->
        imageUrl?.let { url ->
            if(url.isNotEmpty()) {
                val imgConstUrl = if(url.startsWith("http")) url else BuildConfig.IMAGE_DOMAIN_NAME + url
                Glide.with(ctx).load(imgConstUrl).into(this)
            }
        }
    }
}
