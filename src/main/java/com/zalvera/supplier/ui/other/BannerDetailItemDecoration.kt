/*
 * Adds spacing to a two-column grid: outer edges get 15dp, inner edges 2.5dp, and the first row
 * gets a 10dp top. When the adapter's first item has view type 0, position 0 is treated as a
 * full-width banner with no offsets, and column pairing shifts by one. hasBanner starts null,
 * becomes true at most once and is never reset.
 */
package com.zalvera.supplier.ui.other

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalvera.supplier.dip2px

class BannerDetailItemDecoration(
    private var context: Context?
) : RecyclerView.ItemDecoration() {
    private var hasBanner: Boolean? = null

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // Always reads the type of adapter item 0, not of the view being measured; this is null
        // when no adapter is set.
        val itemType = parent.adapter?.getItemViewType(0)
        // View type 0 at the first position marks a banner header
        if (itemType == 0 && hasBanner == null) {
            hasBanner = true
        }

        // The context must be non-null here, or !! throws; dp values are converted on every call.
        val leftRight = context!!.dip2px(15f)
        val topBottom = context!!.dip2px(2.5f)
        val topBottomFirst = context!!.dip2px(10f)
        if (hasBanner == true) {
            if (itemPosition == 0) {
                outRect.left = 0
                outRect.right = 0
                outRect.bottom = 0
                outRect.top = 0
            } else {
                // With a banner, position 3 gives (3-1)%2 = 0, so it is the left column: left
                // 15dp, right 2.5dp. Positions 1 and 2 form the first row and get a 10dp top.
                if ((itemPosition - 1) % 2 == 0) {
                    outRect.left = leftRight
                    outRect.right = topBottom
                } else {
                    outRect.left = topBottom
                    outRect.right = leftRight
                }
                outRect.bottom = topBottom
                outRect.top = if (itemPosition in 1..2) topBottomFirst else topBottom
            }
        } else {
            // Without a banner, even positions are the left column, and positions 0 and 1 get the
            // 10dp top.
            if (itemPosition % 2 == 0) {
                outRect.left = leftRight
                outRect.right = topBottom
            } else {
                outRect.left = topBottom
                outRect.right = leftRight
            }
            outRect.bottom = topBottom
            outRect.top = if (itemPosition < 2) topBottomFirst else topBottom
        }
    }
}
