/*
 * Tab data for the flyco tab layout: a title that can change and two fixed icon resources,
 * returned through the CustomTabEntity getters.
 */
package com.zalvera.supplier.model

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 底部导航tab数据实体
 */
class TabEntity constructor(var title:String, private val selectedIcon:Int,private val unSelectedIcon:Int):
    CustomTabEntity {
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
