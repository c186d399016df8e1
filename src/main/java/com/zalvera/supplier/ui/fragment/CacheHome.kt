/*
 * Holds the home screen's cached lists as properties delegated to Preference under fixed keys,
 * each defaulting to an empty ArrayList. prepare reads every property once, each inside its own
 * try block. If a read throws, only that list is reassigned to empty, so one failing entry does
 * not reset the others.
 */
package com.zalvera.supplier.ui.fragment

import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.bean.RecommendBrand
import com.zalvera.supplier.utils.Preference
import com.orhanobut.logger.Logger

import java.util.ArrayList

object CacheHome {

        var bannerList by Preference("BannerList", ArrayList<Banner>())
        var goodsClassifyList by Preference("GoodsClassifyList", ArrayList<GoodsClassify>())
        var eventBannerList by Preference("EventBannerList", ArrayList<Banner>())
        var brandList by Preference("BrandList", ArrayList<RecommendBrand>())
        var goodsList by Preference("GoodsList", ArrayList<Product>())


    // Reads each cached list once; a list that can't be restored is reset to empty
    fun prepare(){
        try {
            // Logger.d only gives the read a use; the getter of the delegated property is what can
            // throw here.
            Logger.d(bannerList)
        } catch (e: Exception) {
            e.printStackTrace()
            // Assigning goes through the delegate's setter, so this key's stored value is replaced
            // by an empty list.
            bannerList = ArrayList()
        }

        try {
            Logger.d(goodsClassifyList)
        } catch (e: Exception) {
            e.printStackTrace()
            goodsClassifyList = ArrayList()
        }

        try {
            Logger.d(eventBannerList)
        } catch (e: Exception) {
            e.printStackTrace()
            eventBannerList = ArrayList()
        }

        try {
            Logger.d(brandList)
        } catch (e: Exception) {
            e.printStackTrace()
            brandList = ArrayList()
        }

        try {
            Logger.d(goodsList)
        } catch (e: Exception) {
            e.printStackTrace()
            goodsList = ArrayList()
        }

    }


}
