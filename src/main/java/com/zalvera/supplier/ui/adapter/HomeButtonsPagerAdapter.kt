/*
 * Pages a list of category buttons through a ViewPager, with at most ten buttons per page and at
 * most two pages. Each page is inflated in instantiateItem as a five-column grid backed by
 * HomeCategoryButtonsAdapter. The page slices come from getButtonsList, which is rebuilt from
 * mData on every call.
 */
package com.zalvera.supplier.ui.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zalvera.supplier.R
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.showToast
import java.util.ArrayList
import kotlin.math.min

class HomeButtonsPagerAdapter(private var context: Context,private var mData: List<GoodsClassify>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the inflated page view itself as the key, so plain equality is
        // enough to match a view to its page.
        return view == obj
    }

    override fun getCount(): Int {
        return getButtonsList().size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(context, R.layout.item_button_recycler_view, null)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val buttonsList = getButtonsList()[position]

        recyclerView?.let {
            val adapter = HomeCategoryButtonsAdapter(R.layout.home_item_category_button, buttonsList)
            recyclerView.layoutManager = GridLayoutManager(context, 5)
            recyclerView.adapter = adapter
            // A tap only shows a toast with the tapped position inside this page, not the category
            // itself.
            adapter.setOnItemClickListener { _, _, i -> context.showToast("$i") }
        }

        container.addView(view)

        /*
        * 注意，必须返回和\第一个参数容器内添加的视图对象一给定的对象，这里是传入参数View对象
        */
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /*
    * 计算每个分页内容的集合
    */
    private fun getButtonsList(): List<List<GoodsClassify>> {
        // With 13 items this gives two pages, items 0–9 and 10–12. An empty list still gives one
        // empty page, so getCount is 1, and items past index 19 land on no page.
        val listData = ArrayList<List<GoodsClassify>>()
        /*
        * 设每页显示的最大项的个数为10个
        */
        listData.add(mData.subList(0, min(10, mData.size)))
        if (this.mData.size > 10) {
            listData.add(mData.subList(10, min(20, mData.size)))
        }
        return listData
    }
}
