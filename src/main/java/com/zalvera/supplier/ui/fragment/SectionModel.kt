/*
 * Entry in a sectioned cart list: either a header row with a title and an isShowClear flag, or an
 * item row wrapping one CartGoods.
 */
package com.zalvera.supplier.ui.fragment

import com.chad.library.adapter.base.entity.SectionEntity
import com.zalvera.supplier.bean.CartGoods

class SectionModel : SectionEntity<CartGoods> {
    var isShowClear: Boolean = false

    constructor(isHeader: Boolean, header: String, isShowClear: Boolean) : super(isHeader, header) {
        this.isShowClear = isShowClear
    }

    constructor(cartGoods: CartGoods) : super(cartGoods) {}

}
