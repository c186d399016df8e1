package com.zalvera.supplier.bean

import java.io.Serializable

/**
 * 购物车商品数据模型
 */
data class CartGoods(
    val carId: String,         // 购物车项ID
    val goodsBigPictureUrl: String, // 商品大图
    val goodsClassify: Any,
    val goodsCount: Int,       // 商品数量
    val goodsId: String,       // 商品ID
    val goodsMoney: Float,     // 商品单价
    val goodsName: String,     // 商品名称
    var goodsRemark: String?,  // 商品备注
    val goodsNum: Int, // 单次加购商品数量
    val goodsSmallPictureUrl: String, // 商品小图
    val remark: String,        //描述
    val userId: String,        // 用户ID
    val remarkType: Int, // 混拼商品类型(1:非混拼 2:默认混拼 3:选择混拼)
    val goodsStockStatus: Int, // 商品库存状态(0:无货)
    val goodsStatus: Int,      // 商品状态(0:下架)
    val classfyName: String,   // 分类名称
    val carGoodsRemark: String,// 保存选中的商品
    val goodsUnit: String?,    // 商品单位
    val carDetailList: ArrayList<GoodsTypeForm> // 混拼配置信息
) : Serializable {

    /**
     * 判断商品是否无货
     */
    val isOutOfStock: Boolean
        get() = goodsStockStatus == 0

    /**
     * 判断商品是否已下架
     */
    val isSoldOut: Boolean
        get() = goodsStatus == 0

    /**
     * 获取商品状态描述
     */
    fun statusDescription(): String {
        // Order matters: a delisted item (goodsStatus 0) reads as delisted even when its stock
        // status is also 0, so the restocking text only shows for listed items.
        return when {
            isSoldOut -> "已下架"
            isOutOfStock -> "补货中"
            else -> ""
        }
    }

    /**
     * 获取商品类型描述
     */
    fun getTypeDescription(): String {
        // The map is rebuilt on every call.
        val typeMap = mapOf(
            1 to "",
            2 to "默认混拼",
            3 to "选择混拼"
        )
        // Type 1 maps to an empty label, and any remarkType outside 1 to 3 also falls back to an
        // empty string.
        return typeMap[remarkType] ?: ""
    }

    /**
     * 将购物车商品转换为普通商品
     */
    fun convertToProduct(): Product {
        // Only goodsId, name, unit, pictures, stock and status and unit price carry over; every
        // other field gets an empty string, zero or an empty list. The cart unit price fills both
        // salePrice and goodsSalePrice, while the old prices stay 0.
        return Product(
            brandName = "",
            goodsArea = "",
            goodsGuarantee = "",
            goodsId = goodsId,
            goodsName = goodsName,
            goodsPackUnit = "",
            goodsSpecs = "",
            goodsUnit = goodsUnit ?: "",
            typeName = "",
            smallPhoto = goodsSmallPictureUrl,
            bigPhoto = goodsBigPictureUrl,
            oldSalePrice = 0f,
            packNum = "",
            salePrice = goodsMoney,  // 使用购物车中的单价
            typeList = mutableListOf(),
            stockStatus = goodsStockStatus,
            goodsStatus = goodsStatus,
            typeNum = 0,
            firstClassifyId = "",
            secondClassifyId = "",
            isLimit = 0,
            limitNum = 0,
            goodsBigPhoto = goodsBigPictureUrl,
            goodsSmallPhoto = goodsSmallPictureUrl,
            goodsSalePrice = goodsMoney,  // 使用购物车中的单价
            goodsOldSalePrice = 0f,
            goodsStockStatus = goodsStockStatus
        )
    }
}
