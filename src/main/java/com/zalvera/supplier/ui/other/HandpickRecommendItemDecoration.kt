/*
 * Adds spacing around HANDPICK_RECOMMEND items so they sit in alternating left and right columns,
 * with dp values turned into pixels by dip2px. For each item it finds the first HANDPICK_RECOMMEND
 * position in the adapter. It then uses the item's distance from that position to choose its
 * column and whether it is in the first row. Items of any other view type get no offsets.
 */
package com.zalvera.supplier.ui.other

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.zalvera.supplier.dip2px
import com.zalvera.supplier.ui.adapter.MultipleItem

class HandpickRecommendItemDecoration(private val context: Context?) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val itemPosition = parent.getChildAdapterPosition(view)
        val itemViewType = parent.adapter!!.getItemViewType(itemPosition)

        // If the adapter has no HANDPICK_RECOMMEND item, this stays 0. The loop walks the adapter
        // on every offset call, so the cost grows with item count.
        var headEndPosition = 0
        val itemCount = parent.adapter!!.itemCount
        for (index in 0 until itemCount) {
            if (parent.adapter!!.getItemViewType(index) == MultipleItem.HANDPICK_RECOMMEND) {
                headEndPosition = index
                break
            }
        }

        when (itemViewType) {
            MultipleItem.HANDPICK_RECOMMEND -> run {
                val left = context!!.dip2px(15f)
                val bottom = context.dip2px(5f)
                val leftright = context.dip2px(2.5f)
                // Even distance gives the left column and odd gives the right. For example, with
                // headEndPosition 3, item 3 gets 15dp left and 2.5dp right, and item 4 gets 2.5dp
                // left and 15dp right. Paired items are therefore 5dp apart, with 15dp at the
                // outer edges.
                if ((itemPosition - headEndPosition) % 2 == 0) {
                    outRect.left = left
                    outRect.right = leftright
                } else {
                    outRect.left = leftright
                    outRect.right = left
                }
                outRect.bottom = bottom
                // Only distances 0 and 1, the first row, get a 15dp top. Later rows rely on the
                // 5dp bottom of the row above.
                outRect.top = if (itemPosition - headEndPosition < 2) left else 0
            }
        }
    }

}
