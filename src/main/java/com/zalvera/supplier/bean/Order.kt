/*
 * Holds one order as a serializable value and turns its numeric codes into display labels. Status,
 * delivery way and payment type each map to fixed text labels, and the order's detail lines can be
 * converted into cart items. The status label for codes 2 and 3 also depends on the delivery way.
 */
package com.zalvera.supplier.bean

import java.io.Serializable

data class Order(
    val address: String?,
    val consigneeMobile: String?,
    val consigneeName: String?,
    val createTime: String,
    val deliveryTimeId: String,
    val goodsNum: Int,
    val mixQueryUser: String,
    val money: Double,
    val orderDetailVOS: List<OrderGoods>,
    val orderId: String,
    val orderNum: String,
    val orderStatus: Int,
    val payType: Int,
    val postTime: String,
    val postWay: Int,
    val remark: String?,
    val updateTime: String,
    val cancelTime: String,
    val settleTime: String,
    val deliveryTime: String,
    val userAddressId: String,
    val userId: String,
    val userName: String,
    val userShopName: String
) : Serializable {

    val isPaid: Boolean get() = orderStatus == 4
    /**
     * Any postWay other than 0 or 1 yields an empty string instead of failing.
     */
    val shippingMethodDescription: String
        get() = when (postWay) {
            0 -> "上门自提"
            1 -> "星河配送"
            else -> ""
        }
    val payTypeDescription: String
        get() = when (postWay) {
            0 -> "取货时付款"
            1 -> "收货时付款"
            else -> ""
        }
    /**
     * Codes 1 to 3 get fixed labels; any other code falls back to its number as text, so 7 gives
     * "7".
     */
    val payMethodDescription: String
        get() = when (payType) {
            1 -> "微信"
            2 -> "支付宝"
            3 -> "现金"
            else -> payType.toString()
        }
    /**
     * Codes 2 and 3 branch again on postWay, so status 2 with postWay 1 gives the second inner
     * label; any unmatched pair yields an empty string.
     */
    val orderStatusDescription: String
        get() = when (orderStatus) {
            0 -> "已下单"
            1 -> "正在出库"
            2 -> when (postWay) {
                0 -> "待取货"
                1 -> "配送中"
                else -> ""
            }
            3 -> when (postWay) {
                0 -> "已取货"
                1 -> "已收货"
                else -> ""
            }
            4 -> "已完成"
            5 -> "已取消"
            else -> ""
        }

    /**
     *转化成购物车商品列表
     */
    val cartGoodsList: ArrayList<CartGoods>
        get() {
            // A new list is built on every read, with one CartGoods per detail line in the same
            // order. Only id, price, name, remark, quantity and small picture come from the line;
            // the other fields are blanks or zeros.
            return ArrayList<CartGoods>().apply {
                orderDetailVOS.forEach {
                    this.add(
                        CartGoods(
                            "", "", "", 0,
                            it.goodsId, it.goodsSalePrice.toFloat(),
                            it.goodsName, it.goodsRemark,
                            it.goodsNumber, it.goodsSmallPictureUrl,
                            "", "", 0, 0, 0, "", "", "", ArrayList<GoodsTypeForm>()
                        )
                    )
                }
            }
        }

}
