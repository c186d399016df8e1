/*
 * open() puts the picture list and start index into the intent and starts this screen with a
 * scale-up animation from the tapped view. initData reads them back, falling back to an empty list
 * and index 0. initView goes full screen, builds one ImageView page per picture and keeps the
 * title in step with the selected page.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.extension.setImage
import java.io.Serializable

/**
 * Full-screen pictures to swipe through, with the current one's title.
 */
class ImagePreviewActivity : BaseActivity() {

    /**
     * A picture to preview; Serializable so the list travels in the intent.
     */
    interface PictureEntity : Serializable {
        /**
         * The address loaded into the page's image.
         */
        fun getImageUrl(): String

        /**
         * Text shown in the title while this picture is the current page.
         */
        fun getImageTitle(): String
    }

    companion object {
        /**
         * Takes an ArrayList because putExtra needs a Serializable value; the elements are
         * Serializable through PictureEntity.
         */
        fun open(context: Context, list: ArrayList<out PictureEntity>, position: Int, view: View) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
                .putExtra(IntentExtraKey.LIST, list)
                .putExtra(IntentExtraKey.INDEX, position)
            // Grows out of the tapped view.
            val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
            // ActivityCompat applies the animation bundle where the platform supports it.
            ActivityCompat.startActivity(context, intent, options.toBundle())
        }
    }

    private var pictures: List<PictureEntity> = emptyList()
    private var position = 0

    override fun layoutId(): Int = R.layout.activity_image_preview

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        // A missing extra or one of another type gives an empty list through as?, and the pager
        // then shows nothing.
        pictures = intent.getSerializableExtra(IntentExtraKey.LIST) as? List<PictureEntity> ?: emptyList()
        position = intent.getIntExtra(IntentExtraKey.INDEX, 0)
    }

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pictures.size

            // The page key is the ImageView returned by instantiateItem.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // A new ImageView per page, removed again in destroyItem, so only the pages the
                // pager keeps stay in the container.
                val imageView = ImageView(container.context)
                imageView.setImage(container.context, pictures[position].getImageUrl())
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Keeps the title in step when the user swipes.
            override fun onPageSelected(position: Int) {
                tvTitle.text = pictures[position].getImageTitle()
            }
        })
        // The guard avoids indexing an empty list.
        if (pictures.isNotEmpty()) {
            // The title is set directly because setting currentItem to the page already shown, for
            // example 0, fires no onPageSelected.
            tvTitle.text = pictures[position].getImageTitle()
            viewPager.currentItem = position
        }
    }

    /**
     * Nothing to load; everything comes from the intent.
     */
    override fun start() {
    }
}
