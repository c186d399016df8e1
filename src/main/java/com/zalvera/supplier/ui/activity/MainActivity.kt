/*
 * Hosts four bottom tabs, each with its own fragment in one container, and shows the chosen one
 * while hiding the rest. The three tab arrays feed initTab, which builds the tab bar. Taps on the
 * tab bar and ChangeTabEvent posts both go through switchFragment, which keeps mIndex and the tab
 * bar in step. mIndex is written to the saved-state bundle and read back before super.onCreate, so
 * a recreated activity opens on the same tab. A TokenInvalidEvent clears login data and opens the
 * login screen. The back key only finishes the activity when pressed twice within 2000 ms.
 */
package com.zalvera.supplier.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.KeyEvent
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.eventbus.TokenInvalidEvent
import com.zalvera.supplier.model.TabEntity
import com.zalvera.supplier.showToast
import com.zalvera.supplier.ui.fragment.CartFragment
import com.zalvera.supplier.ui.fragment.CategoryFragment
import com.zalvera.supplier.ui.fragment.HomeFragment
import com.zalvera.supplier.ui.fragment.UserFragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * These stay null until switchFragment first creates them. hideFragments skips any that are
     * still null.
     */
    private var mCategoryFragment: CategoryFragment? = null
    private var mHomeFragment: HomeFragment? = null
    private var mCartFragment: CartFragment? = null
    private var mUserFragment: UserFragment? = null

    /**
     * Time in milliseconds of the last back press that showed the toast. Its start value of 0
     * makes the first press always show the toast.
     */
    private var mExitTime = 0L
    /**
     * Selected tab position, 0 to 3. Written by switchFragment and saved by onSaveInstanceState.
     */
    private var mIndex = 0

    /**
     * The titles and both icon arrays are matched by tab position, so all three must keep the same
     * length and order.
     */
    private val mTitles = arrayOf("首页", "商品分类", "进货单", "我的")
    private val mIconUnSelectIds = intArrayOf(
            R.mipmap.tabbar_home_normal, R.mipmap.tabbar_goods_normal,
            R.mipmap.tabbar_order_normal, R.mipmap.tabbar_user_normal)
    private val mIconSelectIds = intArrayOf(
            R.mipmap.tabbar_home_selected, R.mipmap.tabbar_goods_selected,
            R.mipmap.tabbar_order_selected, R.mipmap.tabbar_user_selected)
    private val mTabEntities = ArrayList<CustomTabEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A missing key gives 0, which is the first tab.
            mIndex = savedInstanceState.getInt("currTabIndex")
        }
        super.onCreate(savedInstanceState)
        // initTab must run before currentTab is set, because setTabData is what gives the layout
        // its tabs.
        initTab()
        tab_layout.currentTab = mIndex
        switchFragment(mIndex)
        // Unregistered in onDestroy, so the bus holds no reference to a destroyed activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeTabEvent) {
        // tabIndex must be a tab position from 0 to 3 that matches mTitles.
        switchFragment(event.tabIndex)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TokenInvalidEvent) {
        // This activity is not finished here; LoginActivity is simply opened on top of it.
        CommonData.logout()
        LoginActivity.open(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun start() {

    }

    private fun initTab() {
        //添加tab选项卡
        for (i in mTitles.indices) {
            // Each entry takes the title, selected icon and unselected icon at the same index.
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }
        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                switchFragment(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    private fun switchFragment(position: Int) {
        // One transaction hides every existing fragment, then shows or adds the target. It is
        // committed once at the end.
        var transaction = supportFragmentManager.beginTransaction()
        // On the first call the category fragment is added whatever position is asked for.
        // hideFragments then hides it, unless position is 1.
        if (mCategoryFragment == null) {
            mCategoryFragment = CategoryFragment.getInstance(mTitles[position])
            transaction.add(R.id.fl_container, mCategoryFragment!!, "category")
        }
        hideFragments(transaction)
        when (position) {
            // An existing fragment is shown again; otherwise a new one is built with its tab title
            // and added under a tag. Example: the first call with 0 adds category, hides it and
            // adds home, so only home is visible.
            0 -> if (mHomeFragment == null || transaction.show(mHomeFragment) == null) {
                mHomeFragment = HomeFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mHomeFragment!!, "home")
            }
            1 -> if (mCategoryFragment == null || transaction.show(mCategoryFragment) == null) {
                mCategoryFragment = CategoryFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mCategoryFragment!!, "category")
            }
            2 -> if (mCartFragment == null || transaction.show(mCartFragment) == null) {
                mCartFragment = CartFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mCartFragment!!, "cart")
            }
            3 -> if (mUserFragment == null || transaction.show(mUserFragment) == null) {
                mUserFragment = UserFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mUserFragment!!, "user")
            }
        }
        mIndex = position
        // Keeps the tab bar in step when the switch comes from an event rather than a tap.
        tab_layout.currentTab = mIndex
        // Lets the switch commit even after state has been saved, for example on an event arriving
        // in the background. The change may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment)
        }
        if (mCategoryFragment != null) {
            transaction.hide(mCategoryFragment)
        }
        if (mCartFragment != null) {
            transaction.hide(mCartFragment)
        }
        if (mUserFragment != null) {
            transaction.hide(mUserFragment)
        }
    }

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // If MainActivity is already in the task, the activities above it are finished and it
            // is brought to the front.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Only the tab index is saved. The fragment fields start null again after recreation.
        if (tab_layout != null) {
            outState.putInt("currTabIndex", mIndex)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 stores the time and shows the toast. A press at 11500 is
            // 1500 apart, within 2000, so the activity finishes. A press at 12500 would show the
            // toast again instead.
            if ((System.currentTimeMillis() - mExitTime) <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                showToast("再按一次退出程序")
            }
            // The back key is always consumed, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
