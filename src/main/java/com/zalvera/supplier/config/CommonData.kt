/*
 * Holds session data: customerId, areaId, token and isFirstLaunch are stored through Preference
 * under fixed keys, while profile, store, delivery and about-us objects stay in memory.
 */
package com.zalvera.supplier.config

import com.zalvera.supplier.bean.AboutUsBean
import com.zalvera.supplier.bean.DeliveryInfo
import com.zalvera.supplier.bean.StoreBean
import com.zalvera.supplier.bean.UserBean
import com.zalvera.supplier.utils.Preference

/**
 * 公共数据
 */
object CommonData {

    var customerId: String by Preference("USER_ID", "")
    var areaId: String by Preference("AREA_ID", "")
    var token: String by Preference("TOKEN", "")

    var userInfo: UserBean? = null
    var isFirstLaunch: Boolean by Preference("IS_FIRST_LAUNCH", false)
    var storeInfo: StoreBean? = null
    var deliveryInfo: DeliveryInfo? = null
    var aboutUsInfo: AboutUsBean? = null

    /**
     * 退出登录
     */
    fun logout() {
        // Only the three stored ids are cleared.
        customerId = ""
        areaId = ""
        token = ""
    }


}
