/*
 * Tests the main screen's home tab against the local test server. It covers load order and
 * caching, the category and brand rows, paging of recommended goods, failed loads, tab switching,
 * the back-press exit, entry clicks and cart badges. open() records each MainActivity controller,
 * so stop() can destroy it before shutting the server, and loaded() waits until the adapter's item
 * types equal loaded. Tests reach rows by adapter position through row() and inner(), and change
 * server data through serverStore before they sign in or scroll.
 */
package com.zalvera.supplier.home

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zalvera.supplier.*
import com.zalvera.supplier.badgeNumber
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.CartGoods
import com.zalvera.supplier.bean.RecommendBrand
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.ui.activity.MainActivity
import com.zalvera.supplier.ui.adapter.HomeAdapter
import com.zalvera.supplier.ui.fragment.CacheHome
import com.zalvera.supplier.ui.fragment.HomeFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class HomeJobTest {
    private val server = startServer()
    /**
     * The item types of the fully loaded home list: six leading rows, then ten rows of one type,
     * 16 in all. Comparisons use whole lists, so both order and count matter.
     */
    private val loaded = listOf(1, 2, 3, 6, 4, 6) + List(10) { 5 }

    private val opened = ArrayList<ActivityController<MainActivity>>()

    @After
    fun stop() {
        opened.forEach { it.destroy() } // leaves no subscriber on the shared EventBus
        server.stop()
    }

    /**
     * The controller is recorded before setup, so an activity is destroyed in stop() even when its
     * test fails partway through.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).also { opened.add(it) }.setup().get()
    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.mRecyclerView)
    private fun MainActivity.rows() = list().adapter as HomeAdapter
    private fun MainActivity.types() = rows().data.map { it.itemType }
    private fun MainActivity.row(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView
    private fun MainActivity.tab(tag: String) = supportFragmentManager.findFragmentByTag(tag)
    /**
     * Also waits for row 8 to have a view holder, because later steps reach into rows up to 8, and
     * row() throws when a holder is missing.
     */
    private fun MainActivity.loaded(): MainActivity = apply { waitUntil(clockMs = 20) { types() == loaded && list().findViewHolderForAdapterPosition(8) != null } }
    private fun View.inner(i: Int) = findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * The pull header is the refresh layout's last child. A translationY above 0 means it is
     * pulled out; 0 means it is back in place.
     */
    private fun MainActivity.header() = findViewById<View>(R.id.mRefreshLayout).let { (it as android.view.ViewGroup).getChildAt(it.childCount - 1) }

    @Test
    fun homeLoadsInOrderAndACategoryButtonOpensThatCategory() {
        signIn(server)
        CommonData.deliveryInfo = null
        val main = open().loaded()
        waitUntil { CommonData.deliveryInfo != null }
        assertEquals(200.0, CommonData.deliveryInfo!!.money, 0.0)
        // The cache holds the shown goods in the same order. A later launch without a server
        // depends on this.
        assertEquals(main.rows().data.mapNotNull { it.product?.goodsId }, CacheHome.goodsList.map { it.goodsId })
        assertTrue(main.tab("category")!!.isHidden)

        main.row(1).inner(1).performClick() // 家居清洁
        val category = main.tab("category")!!
        waitUntil(clockMs = 20) { !category.isHidden && texts(category.view!!).contains("洗衣液") }
        assertTrue(main.tab("home")!!.isHidden)
        assertEquals(1, main.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)
    }

    @Test
    fun elevenCategoriesShowTenAndTheFifthBrandOnIsSmallThenBig() {
        val classifies = serverStore<MutableMap<String, JsonObject>>(server, "classifies")
        // Adds classifies c4 to c11. The category row must still hold only ten entries.
        for (i in 4..11) classifies["c$i"] = JsonObject().apply { addProperty("classifyId", "c$i"); addProperty("classifyName", "分类$i") }
        val brands = serverStore<MutableMap<String, JsonObject>>(server, "brands")
        // Three more brands, each a deep copy of b1 under a new id, are appended to the
        // recommended list in "d". This gives the brand row at least seven entries.
        for (i in 5..7) brands["b$i"] = brands.getValue("b1").deepCopy().apply { addProperty("brandId", "b$i") }
        serverStore<JsonObject>(server, "d").getAsJsonArray("recommendBrands").apply { for (i in 5..7) add("b$i") }
        signIn(server)
        val main = open().loaded()
        assertEquals(10, main.row(1).findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        val brandRow = main.row(4).findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil(clockMs = 20) { brandRow.findViewHolderForAdapterPosition(6) != null }
        // The first four types alternate 7, 8, 7, 8. From the fifth entry on, the pattern starts
        // with 8: 8, 7, 8.
        assertEquals(listOf(7, 8, 7, 8, 8, 7, 8), (0..6).map { brandRow.findViewHolderForAdapterPosition(it)!!.itemViewType })
    }

    @Test
    fun aFailedGoodsPageShowsTheServersMessageAndGivesPullToRefreshBack() {
        signIn(server)
        val main = open().loaded()
        val goods = main.rows().data.mapNotNull { it.product }
        (main.tab("home") as HomeFragment).loadRecommendGoodsSuccess(ArrayList(goods + goods))
        serverStore<JsonObject>(server, "d").getAsJsonArray("recommendGoods").add("g404") // the server now fails the list
        ShadowToast.reset()
        // Scrolling to the last row asks for the next page, which now fails.
        main.list().scrollToPosition(main.rows().itemCount - 1)
        waitUntil(clockMs = 20) { latestToast() != null }
        assertEquals("商品不存在", latestToast())
        assertTrue(main.findViewById<View>(R.id.mRefreshLayout).isEnabled)
        assertEquals(main.rows().data.size, main.rows().itemCount) // no load-more footer left spinning

        ShadowToast.reset()
        // A pull refresh requests the same failing list and shows the same message.
        main.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        waitUntil(clockMs = 20) { latestToast() != null }
        assertEquals("商品不存在", latestToast())
    }

    @Test
    fun tabsKeepTheirFragmentsAnEventSwitchesAndBackTwiceLeaves() {
        signIn(server)
        val main = open().loaded()
        val bar = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        val home = main.tab("home")!!
        bar.getChildAt(3).performClick()
        // Tab 3 shows while the other two are hidden. Going back to tab 0 must return the same
        // fragment instance with its rows intact.
        waitUntil { main.tab("user")?.isHidden == false && home.isHidden && main.tab("category")!!.isHidden }
        bar.getChildAt(0).performClick()
        waitUntil { !home.isHidden && main.tab("user")!!.isHidden }
        assertSame(home, main.tab("home"))
        assertEquals(loaded, main.types())
        // An event posted on the default bus switches tabs just as a click does.
        EventBus.getDefault().post(ChangeTabEvent(2))
        waitUntil { main.tab("cart")?.isHidden == false && home.isHidden }
        assertEquals(2, bar.currentTab)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first press only shows a toast. After more than two seconds, the next press opens a
        // new window instead of exiting, and only a third press right after it finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序", latestToast())
        assertFalse(main.isFinishing)
        Thread.sleep(2100) // the app reads the wall clock
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }

    @Test
    fun aFailedPullEndsWithTheErrorAndTheCacheShowsFirst() {
        signIn(server)
        val main = open().loaded()
        // With the server stopped, the coming pull fails.
        server.stop()
        ShadowToast.reset()
        val pull = main.findViewById<View>(R.id.mRefreshLayout)
        // A drag at x 100: down at y 10, moves to 400 and 900, and up at 900. This pulls the
        // header out and then releases it.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f))
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        assertTrue(main.header().translationY > 0f)
        waitUntil(clockMs = 20) { latestToast() == "网络连接异常，请检查网络" }
        // After the failure, the header is back at 0 and the old rows remain.
        assertEquals(0f, main.header().translationY)
        assertEquals(loaded, main.types())

        ShadowToast.reset()
        // A second MainActivity, opened while the server is down, shows the first one's goods in
        // the same order.
        val cached = open()
        waitUntil(clockMs = 20) { ShadowToast.shownToastCount() == 3 } // the home load, the delivery info and the category tab fail
        assertEquals(main.rows().data.map { it.product?.goodsId }, cached.rows().data.map { it.product?.goodsId })
    }

    @Test
    fun homeEntriesOpenTheirScreensAndBadgesFollowTheCart() {
        signIn(server)
        val main = open().loaded()
        // Clicks v and names the started screen: its short class name, plus ":" and an id from the
        // "IntentExtraData" extra. A Banner gives its rollPictureId, a RecommendBrand gives its
        // brandId, and any other extra is used as it is, e.g. "BannerDetailActivity:r4". With no
        // extra, only the name is returned.
        fun opened(v: View): String {
            v.performClick()
            val intent: Intent = shadowOf(main).nextStartedActivity
            val x = intent.getSerializableExtra("IntentExtraData")
            val id = when (x) { is Banner -> x.rollPictureId; is RecommendBrand -> x.brandId; else -> x }
            return intent.component!!.shortClassName.substringAfterLast('.') + (id?.let { ":$it" } ?: "")
        }
        assertEquals(listOf("ScannerActivity", "CartActivity", "SearchActivity"), listOf(R.id.iv_scan, R.id.iv_cart, R.id.ll_search).map { opened(main.findViewById(it)) })
        val pager = main.row(0).findViewById<View>(R.id.banner).let { (it as android.view.ViewGroup).getChildAt(0) as ViewPager }
        // A limit of 2 lets the pager hold three pages at once, so each banner can be clicked. The
        // results are compared as a set because the order of the children is not fixed by the
        // test.
        pager.offscreenPageLimit = 2
        waitUntil(clockMs = 20) { pager.childCount == 3 }
        assertEquals(setOf("CommodityDetailActivity:g9", "BigImageActivity:r2", "BannerDetailActivity:r3"), (0..2).map { opened(pager.getChildAt(it)) }.toSet())
        assertEquals("BannerDetailActivity:r4", opened(main.row(2)))
        assertEquals("BannerDetailActivity:b2", opened(main.row(4).inner(0)))
        assertEquals("CommodityDetailActivity:g1", opened(main.row(6)))

        main.row(6).findViewById<View>(R.id.ll_badge_add).performClick()
        waitUntil { main.tab(HomeFragment::class.java.simpleName) != null }
        fun badge() = badgeNumber(main.row(8).findViewById(R.id.ll_badge_add))
        assertEquals(0, badge())
        // Adds three of row 8's good directly through CartManager, so the badge on that row must
        // reach 3. A failure callback fails the test.
        CartManager.add(main.rows().data[8].product!!, 3, 1, arrayListOf(), "", null, object : CartManager.CartManagerCallback {
            override fun success(data: ArrayList<CartGoods>) {}
            override fun failure(errorMsg: String, errorCode: Int) = fail(errorMsg)
        })
        waitUntil(clockMs = 20) { badge() == 3 }
    }

    @Test
    fun aShortPageEndsPagingAndAFullPageLoadsTheNextOne() {
        signIn(server)
        val main = open().loaded()
        assertEquals(main.rows().data.size, main.rows().itemCount) // 10 < 20: no load-more footer
        val goods = main.rows().data.mapNotNull { it.product }
        (main.tab("home") as HomeFragment).loadRecommendGoodsSuccess(ArrayList(goods + goods)) // a full page, as the presenter hands it on
        main.list().scrollToPosition(main.rows().itemCount - 1)
        // The footer text appears once page 2 comes back empty. The 26 checked next is the six
        // leading rows plus the twenty goods handed on.
        waitUntil(clockMs = 20) { texts(main.list()).contains("没有更多了") }
        assertEquals(26, main.rows().data.size) // page 2 was asked for and came back empty
        assertTrue(main.findViewById<View>(R.id.mRefreshLayout).isEnabled)
    }
}
