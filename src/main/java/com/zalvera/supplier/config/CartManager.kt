/*
 * Keeps a local copy of the current customer's cart and sends each change to the server. add and
 * delete send one request and, on success, call reload, which fetches the whole cart for
 * CommonData.customerId, refills cartList in place, hands it to the callback and posts
 * AddToCartSuccess. contain, totalPrice, totalCount and isLessMinAmount read only cartList, so
 * they reflect the last successful reload. Failures reach callback.failure with the message and
 * code from ExceptionHandle.
 */
package com.zalvera.supplier.config

import com.zalvera.supplier.bean.CartGoods
import com.zalvera.supplier.bean.GoodsForm
import com.zalvera.supplier.bean.GoodsType
import com.zalvera.supplier.bean.GoodsTypeForm
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.eventbus.AddToCartSuccess
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

object CartManager {

    /**
     * Holds the subscription of every request started below.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * reload refills this same list object, so a list passed to success later shows newer
     * contents.
     */
    var cartList: ArrayList<CartGoods> = arrayListOf()

    /**
     * success receives cartList itself, not a copy.
     */
    interface CartManagerCallback {
        fun success(data: ArrayList<CartGoods>)
        fun failure(errorMsg: String, errorCode: Int)
    }


    /**
     * 加入购物车
     */
    fun add(
        goods: Product,
        goodsNum: Int,
        type: Int,
        typeList: ArrayList<GoodsType>,
        remark: String,
        cartItem: CartGoods?,
        callback: CartManagerCallback
    ) {
        // Filled only for type 3, with one entry per type whose inputCount is nonzero.
        val goodTypeList = ArrayList<GoodsTypeForm>()
        // Type 2 sends a fixed label as the remark, type 3 replaces it below, and any other type
        // sends an empty remark.
        var goodsType = if (type == 2) "默认混拼" else ""
        if (type == 3) {
            val titleList = ArrayList<String>()
            typeList.forEach {
                if (it.inputCount != 0) {
                    // For example, types A with 3 and B with 2 give "A(3)" and "B(2)", joined
                    // below as "A(3)/B(2)".
                    titleList.add("${it.typeName}(${it.inputCount})")
                    // carId is null when cartItem is null, that is, for a new cart line.
                    goodTypeList.add(GoodsTypeForm(carDetailId = null, carId = cartItem?.carId, goodsTypeId = it.typeId, carDetailNum = it.inputCount))
                }
            }
            goodsType = titleList.joinToString("/")
        }
        // goodsMoney uses salePrice unless it is exactly 0.0f, then goodsSalePrice: 0.0f and 12.5f
        // give 12.5f.
        val form = GoodsForm(
            goodsId = goods.goodsId,
            userId = CommonData.customerId,
            remark = goodsType,
            goodsNum = goodsNum,
            goodsMoney = if (goods.salePrice == 0.0f) goods.goodsSalePrice else goods.salePrice,
            goodsClassify = goods.firstClassifyId,
            carGoodsRemark = remark,
            remarkType = type,
            carDetails = goodTypeList,
            carId = cartItem?.carId
        )
        // A known cart line with a non-empty carId is updated, while a null cartItem or empty
        // carId adds a new line.
        if (cartItem != null && cartItem.carId.isNotEmpty()) {
            compositeDisposable.add(
                RetrofitManager.service.updateCartGoods(form.toMap())
                    .compose(SchedulerUtils.ioToMain())
                    .map(ResponseFilter())
                    .subscribe({
                        // The local list is not patched; the whole cart is fetched again and the
                        // same callback gets it.
                        reload(callback)
                    }, {
                        callback.failure(
                            ExceptionHandle.handleException(it),
                            ExceptionHandle.errorCode
                        )
                    })
            )
        } else {
            compositeDisposable.add(
                RetrofitManager.service.addToCart(form.toMap())
                    .compose(SchedulerUtils.ioToMain())
                    .map(ResponseFilter())
                    .subscribe({
                        reload(callback)
                    }, {
                        callback.failure(
                            ExceptionHandle.handleException(it),
                            ExceptionHandle.errorCode
                        )
                    })
            )
        }

    }

    /**
     * 删除购物车
     */
    fun delete(
        goodsList: ArrayList<CartGoods>,
        callback: CartManagerCallback
    ) {
        val cartIds: ArrayList<String> = ArrayList(goodsList.size)
        goodsList.forEach {
            cartIds.add(it.carId)
        }

        // Ids are sent as one comma-joined string, so ["a","b"] becomes "a,b".
        compositeDisposable.add(
            RetrofitManager.service.deleteCartGoods(cartIds.joinToString(","))
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({
                    reload(callback)
                }, {
                    callback.failure(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }


    /**
     * 更新购物车
     */
    fun reload(callback: CartManagerCallback?) {
        // callback may be null when only the shared list and the event are wanted.
        compositeDisposable.add(
            RetrofitManager.service.cartGoodsList(CommonData.customerId)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({
                    cartList.clear()
                    cartList.addAll(it.data)
                    callback?.success(cartList)
                    // Posted after the callback on every successful reload, including those
                    // started by add and delete.
                    EventBus.getDefault().post(AddToCartSuccess())
                }, {
                    // On failure cartList keeps its old contents and no event is posted.
                    callback?.failure(
                        ExceptionHandle.handleException(it),
                        ExceptionHandle.errorCode
                    )
                })
        )
    }

    /**
     * 查询购物车是否包含某商品
     */
    fun contain(goodsId: String): CartGoods? {
        // Returns the first line whose goodsId matches, or null.
        cartList.forEach {
            if (it.goodsId == goodsId) {
                return it
            }
        }
        return null
    }

    /**
     * 总价格
     */
    fun totalPrice(): Double {
        // Only in-stock, unsold-out lines count: 2.5 × 4 plus 10 × 1 gives 20.0.
        var total = 0.0
        validCartGoodsList().forEach {
            total += (it.goodsMoney * it.goodsNum)
        }
        return total
    }

    /**
     * 判断是否达到最低起送金额
     */
    fun isLessMinAmount(): Boolean {
        // With no deliveryInfo this is false; with money 30 and a total of 20.0 it is true.
        return CommonData.deliveryInfo != null && totalPrice() < CommonData.deliveryInfo!!.money
    }

    /**
     * 总数量
     */
    fun totalCount(): Int {
        // Counts cart lines, not units: lines with quantities 3 and 5 give 2.
        return validCartGoodsList().size
    }

    /**
     * 获得有效的购物车数据
     */
    fun validCartGoodsList(): ArrayList<CartGoods> {
        // A new list, so callers can change it without touching cartList.
        val data = arrayListOf<CartGoods>()
        data.addAll(cartList.filter {
            !it.isOutOfStock && !it.isSoldOut
        })
        return data
    }

}
