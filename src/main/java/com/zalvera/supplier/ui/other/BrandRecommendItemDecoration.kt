package com.zalvera.supplier.ui.other

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

import com.zalvera.supplier.dip2px

/**
 * Spacing of the home page's recommended brand grid: 15dp at the outer edges, 5dp between
 * columns and rows, each column losing the same width.
 */
class BrandRecommendItemDecoration(private val context: Context?) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A different layout manager is treated as a single column.
        val spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 1
        val spanIndex = (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex ?: 0
        // Needs a non-null context; !! throws otherwise.
        val edge = context!!.dip2px(15f)
        val gap = context.dip2px(5f)
        // Each item gives up the same width, so all columns end up equally wide.
        val perItem = (2 * edge + (spanCount - 1) * gap) / spanCount
        outRect.left = edge + spanIndex * (gap - perItem)
        outRect.right = perItem - outRect.left
        // Only the first spanCount adapter items get a top gap, taken to be the top row.
        outRect.top = if (parent.getChildAdapterPosition(view) < spanCount) gap else 0
        outRect.bottom = gap
    }
}
