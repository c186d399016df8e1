/*
 * Shows a right-hand drawer of brand logos in a three-column grid, reports the chosen brand
 * through OnSelectedListener, then closes. The caller fills the list with setBrandList. The
 * adapter wraps that same mBrandList, so the position of a tap indexes straight into it. The
 * window's size and position are set in onStart and set again on a configuration change.
 */
package com.zalvera.supplier.ui.dialog

import android.content.res.Configuration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.R
import com.zalvera.supplier.base.BaseDialogFragment
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.Brand
import com.zalvera.supplier.component.Button
import com.zalvera.supplier.dip2px
import com.gyf.immersionbar.ImmersionBar
import java.util.ArrayList

class BrandFilterDialog: BaseDialogFragment() {

    private lateinit var mAdapter: BaseQuickAdapter<Brand,SuperViewHolder>
    /**
     * The list is cleared and refilled in place rather than replaced, because the adapter keeps
     * this exact list object.
     */
    private var mBrandList: ArrayList<Brand>  = ArrayList()
    var mSelectedListener: OnSelectedListener? = null

    override fun onStart() {
        super.onStart()
        mWindow.setGravity(Gravity.TOP or Gravity.END)   //top right
        mWindow.setWindowAnimations(R.style.RightAnimation)
        // Width is 259 dp converted to pixels and height fills the screen, so the drawer covers
        // only part of the width.
        mWindow.setLayout(dip2px(context!!, 259f), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun initView(view: View) {
        view.findViewById<Button>(R.id.btn_all).setOnClickListener {
            // null is what the All button reports; no other path here passes null.
            mSelectedListener?.onSelected(null)
            dismiss()
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        mAdapter = object : BaseQuickAdapter<Brand, SuperViewHolder>(R.layout.item_brand_picture, mBrandList) {
            override fun convert(helper: SuperViewHolder, item: Brand?) {
                helper.setImage(R.id.iv_picture, item?.smallPhotoUrl)
            }

        }
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, i ->
            mSelectedListener?.onSelected(mBrandList[i])
            dismiss()
        }
    }

    override fun setLayoutId() = R.layout.dialog_brand_filter_drawer

    fun setBrandList(brandList: ArrayList<Brand>) {
        // Nothing here tells the adapter that the list changed, so this is meant to run before the
        // grid is first bound.
        mBrandList.clear()
        mBrandList.addAll(brandList)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .statusBarColor(R.color.translucent)
            .init()
    }

    interface OnSelectedListener {
        fun onSelected(brand: Brand?)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        mWindow.setLayout(dip2px(context!!, 259f), ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
