/*
 * Holds one goods entry and flattens it into a string-keyed map, turning numbers into text and the
 * type list into a JSON string.
 */
package com.zalvera.supplier.bean

import com.google.gson.Gson

data class GoodsForm(
    val goodsId:String,
    val userId:String,
    val remark:String,
    val goodsNum:Int,
    val goodsMoney:Float,
    val goodsClassify:String,
    val carGoodsRemark:String,
    val remarkType:Int,
    val carDetails:ArrayList<GoodsTypeForm>,
    val carId: String?
) {
    fun toMap(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        with(hashMap) {
            set("goodsId", goodsId)
            set("userId", userId)
            set("remark", remark)
            set("goodsNum", goodsNum.toString())
            set("goodsMoney", goodsMoney.toString())
            set("goodsClassify", goodsClassify)
            set("carGoodsRemark", carGoodsRemark)
            set("remarkType", remarkType.toString())
            // An empty type list adds no carDetails key at all, rather than an empty JSON array.
            if (carDetails.isNotEmpty()) {
                val carDetailJson = Gson().toJson(carDetails)
                set("carDetails", carDetailJson)
            }
            // A null carId likewise leaves that key out of the map.
            carId?.let { set("carId", it) }
        }
        return hashMap
    }
}
