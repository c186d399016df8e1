/*
 * Binds each GoodsClassify to one button cell, taking the icon from smallPhotoUrl and the label
 * from classifyName; a null item passes null to both setters.
 */
package com.zalvera.supplier.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.GoodsClassify

class HomeCategoryButtonsAdapter(layoutResId: Int,data: List<GoodsClassify>): BaseQuickAdapter<GoodsClassify, SuperViewHolder>(layoutResId, data) {
    override fun convert(helper: SuperViewHolder, item: GoodsClassify?) {
        helper.setImage(R.id.riv_icon,item?.smallPhotoUrl)
        helper.setText(R.id.tv_title,item?.classifyName)
    }
}
