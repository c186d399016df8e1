package com.zalvera.supplier.ui.dialog

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.zalvera.supplier.dip2px

/**
 * Offsets for a two-column grid: 15dp on the outer edge and 10dp on the inner edge, so
 * neighbouring columns are 20dp apart.
 */
class ChooseTypeItemDecoration(private var context: Context?) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val childCount = state.itemCount
        // The context must be non-null here, or this call throws.
        val outerSpace = dip2px(context!!, 15f)
        val innerSpace = dip2px(context!!, 10f)
        val rowSpace = dip2px(context!!, 6f)
        // Two columns: even positions sit on the left, odd ones on the right
        if (childAdapterPosition % 2 == 0) {
            outRect.left = outerSpace
            outRect.right = innerSpace
        } else {
            outRect.left = innerSpace
            outRect.right = outerSpace
        }
        // The last two adapter positions get a 10dp bottom gap and the rest get 6dp.
        if (childAdapterPosition >= childCount - 2) {
            outRect.bottom = innerSpace
        } else {
            outRect.bottom = rowSpace

        }
    }

}
