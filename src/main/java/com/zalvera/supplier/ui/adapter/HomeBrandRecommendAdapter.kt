/*
 * Binds the brand tiles that `HomeAdapter` builds, choosing the big or small layout from each
 * item's type. Both layouts get the brand's small image in `riv_rounded_image_view`. Items without
 * a brand are left unbound, and item taps go to the listener `HomeAdapter` sets on this adapter.
 */
package com.zalvera.supplier.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder

class HomeBrandRecommendAdapter(data: List<MultipleItem>) : BaseMultiItemQuickAdapter<MultipleItem, SuperViewHolder>(data) {

    init {
        //add 多类别的item类型布局
        addItemType(MultipleItem.BRAND_RECOMMEND_BIG, R.layout.home_item_brand_big)
        // Any item type other than these two has no registered layout here.
        addItemType(MultipleItem.BRAND_RECOMMEND_SMALL, R.layout.home_item_brand_small)
    }

    override fun createBaseViewHolder(view: View): SuperViewHolder {
        return SuperViewHolder(view)
    }

    override fun convert(helper: SuperViewHolder, item: MultipleItem?) {
        val brand = item?.brand
        brand?.let {
            helper.setImage(R.id.riv_rounded_image_view, it.brandSmallUrl)
            helper.addOnClickListener()
        }
    }

    /**
     * Picks the layout from the item's type, big (7) or small (8), as HomeAdapter sets it.
     */
    override fun getItemViewType(position: Int): Int {
        // `data` is the list passed to the constructor, so the type read here is the one
        // `HomeAdapter` assigned.
        return data[position].itemType
    }
}
