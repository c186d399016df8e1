/*
 * Event naming the tab index to switch to, with an optional GoodsClassify set by the second
 * constructor.
 */
package com.zalvera.supplier.eventbus

import com.zalvera.supplier.bean.GoodsClassify

/**
 * 切换tab页面事件
 */
class ChangeTabEvent(var tabIndex: Int) {
    var mGoodsClassify : GoodsClassify? = null
    constructor(tabIndex: Int, data:GoodsClassify): this(tabIndex) {
        mGoodsClassify = data
    }
}
