/*
 * Describes one row of a multi-type list, pairing a view type from the companion constants with a
 * grid span and one payload: text, a brand or a product. The type is fixed at construction and
 * read back through getItemType, which the multi-item adapter uses to pick a layout. The
 * constructor used decides which payload field is non-null.
 */
package com.zalvera.supplier.ui.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.bean.RecommendBrand

class MultipleItem: MultiItemEntity {

    companion object {
        const val BANNER = 1                //首页视图轮播
        const val CATEGORY_BUTTON = 2       //首页一级分类按钮
        const val ACTIVITY_BANNER = 3       //首页活动轮播
        const val BRAND_RECOMMEND = 4       //首页品牌推荐
        const val HANDPICK_RECOMMEND = 5    //首页品牌精选

        const val HEADER = 6                //搜索页搜索结果头
        const val BRAND_RECOMMEND_BIG = 7   //品牌页品牌大图
        const val BRAND_RECOMMEND_SMALL = 8 //搜索页搜索结果列表 品牌结果

        /**
         * Span sizes are cell counts for a grid layout manager; ROW_SPAN_SIZE fills two cells and
         * HANDPICK_SPAN_SIZE fills one.
         */
        const val ROW_SPAN_SIZE = 2         //占两格
        const val HANDPICK_SPAN_SIZE = 1
    }

    //视图类型
    private var itemType = 0
    //视图占格
    var spanSize = 0
    //视图里文字内容
    var content: String? = null
    //商品
    var product: Product? = null
    //品牌
    var brand: RecommendBrand? = null

    /**
     * itemType is private and has no setter, so this value never changes after construction.
     */
    override fun getItemType(): Int {
        return itemType
    }

    constructor(itemType: Int, spanSize: Int, content: String) {
        this.itemType = itemType
        this.spanSize = spanSize
        this.content = content
    }

    constructor(itemType: Int, spanSize: Int, brand: RecommendBrand) {
        this.itemType = itemType
        this.spanSize = spanSize
        this.brand = brand
    }

    /**
     * Builds an item with no payload, leaving content, product and brand all null.
     */
    constructor(itemType: Int, spanSize: Int) {
        this.itemType = itemType
        this.spanSize = spanSize
    }

    /**
     * spanSize keeps its default of 0 for items built this way.
     */
    constructor(itemType: Int, product: Product) {
        this.itemType = itemType
        this.product = product
    }

    constructor(itemType: Int, spanSize: Int, product: Product) {
        this.itemType = itemType
        this.spanSize = spanSize
        this.product = product
    }
}
