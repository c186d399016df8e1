/*
 * Tests browsing the catalogue against a fresh MarketServer: the category tab of MainActivity,
 * GoodsCategoryActivity opened for one category, the brand filter drawer and paging of the goods
 * list. Helpers find the category tabs, second-level list, goods list and filter button inside a
 * page view. rows() lays a list out and returns the rows that got a view holder. Some tests change
 * the server's stores through serverStore and serverGoods before the screen loads, to get empty
 * categories or a longer goods list. One test calls CategoryFragment.onMessageEvent directly after
 * its view is detached.
 */
package com.zalvera.supplier.catalogue

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.zalvera.supplier.R
import com.zalvera.supplier.badgeNumber
import com.classic.common.MultipleStatusView
import com.google.gson.JsonObject
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.latestToast
import com.zalvera.supplier.openedBy
import com.zalvera.supplier.serverGoods
import com.zalvera.supplier.serverStore
import com.zalvera.supplier.signIn
import com.zalvera.supplier.startServer
import com.zalvera.supplier.texts
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.activity.GoodsCategoryActivity
import com.zalvera.supplier.ui.activity.MainActivity
import com.zalvera.supplier.ui.dialog.AddToCartDialog
import com.zalvera.supplier.ui.dialog.BrandFilterDialog
import com.zalvera.supplier.ui.fragment.CategoryFragment
import com.zalvera.supplier.waitUntil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrowseCatalogueJobTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun RecyclerView.rows(): List<View> {
        measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(4000, EXACTLY))
        layout(0, 0, 1000, 4000)
        // Only positions laid out inside the 1000×4000 area have a view holder. The rest are
        // dropped, so the size counts rows on screen, not adapter items.
        return (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun View.goods() = findViewById<RecyclerView>(R.id.mCommodityRecyclerView)
    /**
     * Rows without a tv_title, such as the end footer, are skipped.
     */
    private fun View.titles() = goods().rows().mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() }
    private fun View.tabs() = findViewById<SlidingTabLayout>(R.id.mTabLayout)
    private fun View.filter() = findViewById<TextView>(R.id.btnCommodityFilter)
    private fun View.secondLevel() = findViewById<RecyclerView>(R.id.mCategoryRecyclerView).rows()

    private fun mainCategoryTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(1).performClick()
        val view = main.supportFragmentManager.findFragmentByTag("category")!!.view!!
        // the brand list follows the goods: once it has answered, nothing of the tab is still on its way
        waitUntil { view.goods().rows().size == 2 && view.findViewById<View>(R.id.btnCommodityFilter).visibility == View.VISIBLE }
        return main to view
    }

    private fun badge(row: View) = badgeNumber(row.findViewById(R.id.btn_add))

    @Test
    fun categoryTabListsTheFirstCategoryGoodsAndOpensDetailAndSheet() {
        signIn(server)
        val (main, view) = mainCategoryTab()
        assertEquals(listOf("个人洗护", "家居清洁", "口腔护理"), texts(view.tabs()))
        // The selected tab is drawn with a larger text size, which is how selection is checked
        // throughout.
        assertTrue(view.tabs().getTitleView(0).textSize > view.tabs().getTitleView(1).textSize)
        val second = view.secondLevel()
        assertEquals(listOf("洗发水", "沐浴露"), second.map { texts(it).single() })
        // The red mark sits on the selected second-level category, the first one by default.
        assertEquals(View.VISIBLE, second[0].findViewById<View>(R.id.v_red_mark).visibility)
        val row = view.goods().rows()[0]
        assertEquals(listOf("雪莲去屑洗发水", "薄荷/柠檬/绿茶", "¥32.5/瓶", "+"), texts(row))
        row.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(CommodityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("g1", detail.getStringExtra("IntentExtraData"))
        row.findViewById<View>(R.id.btn_add).performClick()
        // The sheet shows only once its data arrives, hence the wait for an AddToCartDialog whose
        // dialog is showing.
        waitUntil { main.supportFragmentManager.fragments.any { it is AddToCartDialog && it.dialog.isShowing } }
        val adapter = view.goods().adapter
        view.secondLevel()[1].performClick()
        // Picking another second-level category gives the list a new adapter rather than refilling
        // the old one.
        assertNotSame(adapter, view.goods().adapter)
        // The second row's badge shows 2, the count the customer's cart holds for 清风沐浴露旅行装.
        waitUntil { view.titles() == listOf("清风沐浴露", "清风沐浴露旅行装") && badge(view.goods().rows()[1]) == 2 }
        val rows = view.goods().rows()
        assertEquals("补货中", texts(rows[1])[0])
        // Goods marked 补货中, and 已下架 in a later test, have their add button disabled.
        assertFalse(rows[1].findViewById<View>(R.id.btn_add).isEnabled)
        assertTrue(rows[0].findViewById<View>(R.id.btn_add).isEnabled)
    }

    @Test
    fun withNoCategoriesTheTabShowsNoneAndAnEventReachingItsDestroyedViewIsKept() {
        signIn(server)
        val classifies = serverStore<MutableMap<String, JsonObject>>(server, "classifies")
        val (main, _) = mainCategoryTab()
        val category = main.supportFragmentManager.findFragmentByTag("category") as CategoryFragment
        // Detaching destroys the fragment's view but keeps the fragment, so the event below
        // arrives while it has no view.
        main.supportFragmentManager.beginTransaction().detach(category).commitNow()
        ShadowToast.reset()
        // The event is handed to the fragment directly, and its classify is kept in
        // needSelectedTab.
        category.onMessageEvent(ChangeTabEvent(1, GoodsClassify("", "c2", "家居清洁", "")))
        assertEquals("家居清洁", category.needSelectedTab!!.classifyName)
        Thread.sleep(500) // time for a tab reload to answer, were one asked for: it would find no view

        // Removing every classify without a parentId leaves no top-level categories for the next
        // MainActivity.
        classifies.values.removeIf { !it.has("parentId") }
        val empty = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        empty.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(1).performClick()
        val page = empty.supportFragmentManager.findFragmentByTag("category")!!.view!!
        // The status view reaches content even though no tabs exist.
        waitUntil { page.findViewById<MultipleStatusView>(R.id.multipleStatusView).viewStatus == MultipleStatusView.STATUS_CONTENT }
        assertTrue(texts(page.tabs()).isEmpty())
        assertEquals(null, latestToast()) // no failure shown by either
    }

    @Test
    fun changeTabEventFromHomeSelectsTheCategoryByName() {
        // No signIn here; the category tab still loads its goods.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = main.supportFragmentManager.findFragmentByTag("category")!!.view!!
        // the tab's own first load answers before the event, as it does before a tap on the home page:
        // with both loads on their way, the first tab's goods could be appended after the list was cleared
        waitUntil { view.goods().rows().size == 2 }
        // The event names bottom tab 1 and the 家居清洁 classify; both the bottom tab and the category
        // tab follow it.
        EventBus.getDefault().post(ChangeTabEvent(1, GoodsClassify("", "c2", "家居清洁", "")))
        waitUntil { view.titles() == listOf("白云洗衣液", "白云洗衣液家庭装") }
        assertEquals(1, main.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)
        assertEquals(1, view.tabs().currentTab)
        assertTrue(view.tabs().getTitleView(1).textSize > view.tabs().getTitleView(0).textSize)
        val off = view.goods().rows()[1]
        assertEquals("已下架", texts(off)[0])
        assertFalse(off.findViewById<View>(R.id.btn_add).isEnabled)
    }

    private fun openCategory(id: String, name: String): Pair<FragmentActivity, View> {
        // Opens GoodsCategoryActivity as its own open() does. The content view stands for the
        // page, as the tab fragment's view does in MainActivity.
        val activity = openedBy(GoodsCategoryActivity::class.java) { GoodsCategoryActivity.open(it, GoodsClassify("", id, name, "")) }
        return activity to activity.findViewById(android.R.id.content)
    }

    private fun pickBrand(activity: FragmentActivity, view: View, index: Int?) {
        val fragments = { activity.supportFragmentManager.fragments }
        view.filter().performClick()
        // The drawer is a BrandFilterDialog fragment, and its view exists only once it is shown.
        waitUntil { fragments().any { it is BrandFilterDialog && it.view != null } }
        val drawer = fragments().filterIsInstance<BrandFilterDialog>().single().view!!
        val brands = drawer.findViewById<RecyclerView>(R.id.recycler_view).rows()
        assertEquals(2, brands.size)
        (if (index == null) drawer.findViewById(R.id.btn_all) else brands[index]).performClick()
        waitUntil { fragments().none { it is BrandFilterDialog } }
    }

    @Test
    fun goodsCategoryActivityPreselectsItsTabAndTheBrandFilterFiltersUntilTheTabChanges() {
        val (activity, view) = openCategory("c3", "口腔护理")
        waitUntil { view.titles() == listOf("雪莲清新牙膏", "白云美白牙膏") && view.filter().visibility == View.VISIBLE }
        // c3 is the third category tab, preselected from the classify passed to open().
        assertEquals(2, view.tabs().currentTab)
        assertTrue(view.tabs().getTitleView(2).textSize > view.tabs().getTitleView(0).textSize)
        assertEquals(listOf("牙膏", "牙刷"), view.secondLevel().map { texts(it).single() })
        pickBrand(activity, view, 1)
        waitUntil { view.titles() == listOf("白云美白牙膏") }
        // The filter button shows the picked brand's name and returns to 品牌筛选 once the filter is
        // cleared.
        assertEquals("白云", view.filter().text)
        pickBrand(activity, view, null)
        waitUntil { view.titles().size == 2 }
        assertEquals("品牌筛选", view.filter().text)
        pickBrand(activity, view, 1)
        waitUntil { view.titles().size == 1 }
        // Changing the category tab drops the brand filter, so both goods of the first category
        // show again.
        view.tabs().getTitleView(0).performClick()
        waitUntil { view.titles() == listOf("雪莲去屑洗发水", "雪莲柔顺洗发水") }
        assertEquals("品牌筛选", view.filter().text)
        view.findViewById<View>(R.id.ibBack).performClick()
        assertTrue(activity.isFinishing)
    }

    private fun goodsStore() = serverGoods(server)

    @Test
    fun goodsPageWhileMoreFollowThenEndAndAnEmptyCategoryShowsTheEmptyState() {
        val store = goodsStore()
        // The 21 copies of g2 (p1 to p21), plus g1 and g2, make 23 goods in c1's first
        // second-level category once g3 and g4 are removed. That is more than the first page
        // shows, so a second page must follow.
        for (i in 1..21) store["p$i"] = store["g2"]!!.deepCopy().apply { addProperty("goodsId", "p$i") }
        store.keys.removeAll(listOf("g3", "g4"))
        val (_, view) = openCategory("c1", "个人洗护")
        // The first page is in at 21 rows. The rest then append, ending with the 没有更多了 footer.
        waitUntil { view.goods().rows().size == 21 }
        waitUntil { view.titles().size == 23 && texts(view.goods().rows().last()) == listOf("没有更多了") }
        view.secondLevel()[1].performClick()
        // With g3 and g4 gone, the second second-level category has no goods, and its own status
        // view shows 暂无数据.
        waitUntil { texts(view.findViewById(R.id.mGoodsStatusView)) == listOf("暂无数据") }
    }
}
