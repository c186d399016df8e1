/*
 * Shows one Banner passed in through the launch Intent. Its name goes into the top bar and its
 * photo into the image view. All setup happens in initView, and start and initData do nothing.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.component.TopBar
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.extension.setImage

class BigImageActivity : BaseActivity() {

    companion object {
        /**
         * Must use the same extra key that initView reads back; the IntentExtraKey.TYPE value is
         * never read in this class.
         */
        fun open(context: Context?, event: Banner) {
            // A null context makes open return without building or starting an Intent.
            val intent = Intent(context ?: return, BigImageActivity::class.java).apply {
                putExtra(IntentExtraKey.TYPE, "Banner")
                putExtra(IntentExtraKey.DATA, event)
            }
            context.startActivity(intent)
        }

    }

    private var banner: Banner? = null

    override fun start() {

    }

    override fun initView() {
        // The safe cast gives null if the extra is missing or is not a Banner, and then no views
        // are filled.
        banner = intent.getSerializableExtra(IntentExtraKey.DATA) as? Banner
        banner?.apply {
            findViewById<TopBar>(R.id.topBar).setTitleText(rollPictureName)
            // The top bar title is set even when photoContent is null. Only the image load is
            // skipped.
            photoContent?.apply {
                val ivPhoto = findViewById<ImageView>(R.id.ivImage)
                // this@BigImageActivity supplies the activity as context, while the plain this is
                // photoContent.
                ivPhoto.setImage(this@BigImageActivity, this)
            }
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int = R.layout.activity_big_image
}
