/*
 * Holds one serializable product record whose integer flags mark stock, shelf and multi-model
 * states, and derives a variant check, cart eligibility and a status label from them; these
 * methods read only stockStatus, goodsStatus and typeNum.
 */
package com.zalvera.supplier.bean

import java.io.Serializable

/**
 * 商品详情
 */
/**
 * [typeNum]      商品类型
 *                    1.多型号
 *                    0.单型号
 * [stockStatus]  门店商品状态
 *                    1.有货
 *                    0.无货
 * [goodsStatus]  商品货架状态
 *                    1.上架
 *                    0.下架
 */
data class Product(
    val brandName: String,
    val goodsArea: String,
    val goodsGuarantee: String,
    val goodsId: String,
    val goodsName: String,
    val goodsPackUnit: String,
    val goodsSpecs: String,
    val goodsUnit: String,
    val typeName: String,
    val smallPhoto: String?,
    val bigPhoto: String,
    val oldSalePrice: Float,
    val packNum: String,
    val salePrice: Float,
    val typeList: List<GoodsType>,
    val stockStatus: Int,
    val goodsStatus: Int,
    val typeNum: Int,
    val firstClassifyId: String,
    val secondClassifyId: String,
    val isLimit: Int,
    val limitNum: Int,
    val goodsBigPhoto: String,
    val goodsSmallPhoto: String,
    val goodsSalePrice: Float,
    val goodsOldSalePrice: Float,
    val goodsStockStatus: Int
) : Serializable {
    fun isOutOfStock() = stockStatus == 0
    fun isSoldOut() = goodsStatus == 0
    /**
     * Only typeNum 1 counts as multi-model; any other value reads as single.
     */
    fun hasType() = typeNum == 1

    /**
     * Needs both flags exactly 1, so a value such as stockStatus 2 blocks adding although
     * isOutOfStock() also returns false.
     */
    fun canAddToCart(): Boolean {
        return stockStatus == 1 && goodsStatus == 1
    }

    /**
     * Shelf state is checked first, so a product both off shelf and out of stock shows the
     * off-shelf label; an empty string means no label.
     */
    fun statusDescription(): String {
        if (goodsStatus == 0) return "已下架"
        if (isOutOfStock()) return "补货中"
        return ""
    }
}
