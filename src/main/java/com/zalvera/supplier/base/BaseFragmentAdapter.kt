/*
 * Serves a fixed list of fragments to a ViewPager, with optional tab titles matched to pages by
 * position. getItem and getCount read the same list. When titles are given, they must hold at
 * least as many entries as there are fragments.
 */
package com.zalvera.supplier.base

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class BaseFragmentAdapter : FragmentPagerAdapter {

    private var fragmentList: List<out Fragment> = ArrayList()
    private var mTitles: List<String>? = null// viewPager上的标签

    constructor(fm: FragmentManager, fragmentList: List<out Fragment>) : super(fm) {
        this.fragmentList = fragmentList
    }

    constructor(fm: FragmentManager, fragmentList: List<out Fragment>, mTitles: List<String>) : super(fm) {
        this.mTitles = mTitles
        setFragments(fm, fragmentList, mTitles)
    }

    /**
     * 移除旧的Fragment后替换为新的Fragment列表
     */
    @SuppressLint("CommitTransaction")
    private fun setFragments(fm: FragmentManager, fragments: List<out Fragment>, mTitles: List<String>) {
        this.mTitles = mTitles
        if (this.fragmentList != null) {
            // Removes every fragment of the current list in one transaction, then executes it
            // immediately so the manager no longer holds them before the new list is installed.
            val ft = fm.beginTransaction()
            for (f in this.fragmentList)
                ft.remove(f)
            ft.commitAllowingStateLoss()
            fm.executePendingTransactions()
        }
        this.fragmentList = fragments
        // Makes the ViewPager query getCount and getItem again for the new list.
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitles?.get(position) ?: ""
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

}
