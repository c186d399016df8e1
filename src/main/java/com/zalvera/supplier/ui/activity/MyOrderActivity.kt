/*
 * Shows orders in four swipeable pages, one OrderFragment per status code 1 to 4, with a sliding
 * tab strip bound to the pager. open passes the starting page as an intent extra. initView reads
 * it, builds the pager and binds the tab strip.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.ui.fragment.OrderFragment
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_my_order.*

class MyOrderActivity : BaseActivity() {

    private lateinit var mAdapter: FragmentPagerAdapter
    // Filled once in setupViewPager. A list index is a page position and must line up with
    // mTitleList.
    private var mFragmentList = ArrayList<OrderFragment>()
    private var mTitleList = arrayOf("进行中", "待结算", "已完成", "全部订单")

    override fun layoutId(): Int {
        return R.layout.activity_my_order
    }

    override fun initView() {
        // A missing extra gives page 0.
        val currentIndex = intent.getIntExtra(IntentExtraKey.DATA, 0)

        // The pager needs its adapter before setViewPager binds the tab strip to it. The number of
        // titles must equal the page count.
        setupViewPager()

        tabLayout.setViewPager(viewPager,mTitleList)

        tabLayout.setOnTabSelectListener(object :OnTabSelectListener{
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {

            }

        })

        // Set last, after binding, so the tab strip follows the starting page.
        viewPager.currentItem = currentIndex
    }

    override fun start() {

    }

    override fun initData() {

    }

    private fun setupViewPager() {
        // The status arguments run 1 to 4, while page positions run 0 to 3.
        mFragmentList.add(OrderFragment.getInstance(1))
        mFragmentList.add(OrderFragment.getInstance(2))
        mFragmentList.add(OrderFragment.getInstance(3))
        mFragmentList.add(OrderFragment.getInstance(4))

        mAdapter = OrderFragmentViewAdapter(supportFragmentManager)


        viewPager.adapter = mAdapter
    }

    inner class OrderFragmentViewAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Returns the prebuilt instance rather than creating a new one.
         */
        override fun getItem(position: Int): Fragment = mFragmentList[position]

        override fun getCount(): Int = mFragmentList.size
    }

    companion object {
        /**
         * A null context starts nothing, since open returns before building the intent.
         */
        fun open(context: Context?, tabIndex: Int) {
            // tabIndex is the page position from 0 to 3 that initView reads back.
            with(Intent(context ?: return, MyOrderActivity::class.java)) {
                putExtra(IntentExtraKey.DATA, tabIndex)
                context.startActivity(this)
            }
        }
    }
}
