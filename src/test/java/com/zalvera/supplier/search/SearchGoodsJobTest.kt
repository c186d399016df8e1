/*
 * Tests the search screen under Robolectric against the server from startServer. Typing shows name
 * suggestions, and choosing or submitting a keyword lists goods. The tests check the results list,
 * the recent keywords, paging and adding to the cart. The same RecyclerView, rv_search_result,
 * holds suggestions first and goods after a search, so rows lays it out at 480×800 to create child
 * views that tests can read and click. Recent keywords outlive the activity, which the tests check
 * by opening a second SearchActivity. addGoods grows the server's in-memory goods map before a
 * search so that results span more than one page.
 */
package com.zalvera.supplier.search

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.R
import com.zalvera.supplier.badgeNumber
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.latestToast
import com.zalvera.supplier.serverGoods
import com.zalvera.supplier.signIn
import com.zalvera.supplier.startServer
import com.zalvera.supplier.stubserver.MarketServer
import com.zalvera.supplier.texts
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.activity.SearchActivity
import com.zalvera.supplier.ui.adapter.MultipleItem
import com.zalvera.supplier.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchGoodsJobTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun open() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    private fun SearchActivity.box() = findViewById<EditText>(R.id.et_search)
    private fun SearchActivity.results() = findViewById<RecyclerView>(R.id.rv_search_result)
    /**
     * Reads the adapter's data rather than views, so no layout is needed.
     */
    private fun SearchActivity.recent() = (findViewById<RecyclerView>(R.id.rv_tag_view).adapter as BaseQuickAdapter<*, *>).data

    /**
     * Simulates the keyboard's search key.
     */
    private fun SearchActivity.pressSearch() = box().onEditorAction(EditorInfo.IME_ACTION_SEARCH)

    /** The rows of [rv] after a layout scrolled to [position]. */
    private fun rows(rv: RecyclerView, position: Int = 0): List<View> {
        rv.scrollToPosition(position)
        // A manual measure and layout creates child views only for rows inside 480×800, so later
        // rows need a position to scroll to.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Items without a product are dropped, leaving only goods names.
     */
    private fun goodsNames(a: SearchActivity) = (a.results().adapter as BaseQuickAdapter<*, *>).data.mapNotNull { (it as MultipleItem).product?.goodsName }

    @Test
    fun typedSuggestionSearchesListsGoodsAndAddsToCart() {
        signIn(server)
        CartManager.cartList.clear() // as at a fresh start: no cart rows left by an earlier test
        val activity = open()
        // two letters typed before either lookup answers: only the last one's suggestions show
        activity.box().setText("牙")
        activity.box().setText("牙刷")
        waitUntil { rows(activity.results()).isNotEmpty() }
        Thread.sleep(500) // time for the first letter's answer, which must not show
        shadowOf(Looper.getMainLooper()).idle()
        // Each suggestion row holds exactly one text.
        assertEquals(listOf("清风软毛牙刷", "清风儿童牙刷"), rows(activity.results()).map { texts(it).single() })
        activity.box().setText("沐浴露")
        waitUntil { rows(activity.results()).any { texts(it) == listOf("清风沐浴露") } }
        // Tapping a suggestion runs a search for it.
        rows(activity.results()).first { texts(it) == listOf("清风沐浴露") }.performClick()

        waitUntil { goodsNames(activity).size == 2 }
        val (g3, g4) = rows(activity.results())
        // The first good shows name, spec, price and unit, and an add button.
        assertEquals(listOf("清风沐浴露", "玫瑰/茉莉", "¥29.0/瓶", "+"), texts(g3))
        // The second good carries an out-of-stock label, and its add button is disabled.
        assertEquals(listOf("补货中", "清风沐浴露旅行装", "¥6.5/支", "+"), texts(g4))
        assertFalse(g4.findViewById<View>(R.id.btn_add).isEnabled)
        // The tapped suggestion is stored as a recent keyword, which a new activity then shows.
        assertEquals(listOf("清风沐浴露"), open().recent())

        g3.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(CommodityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("g3", detail.getStringExtra("IntentExtraData"))

        // The add button opens a sheet fragment tagged "SearchActivity", which loads its options
        // before ll_choose_type shows.
        g3.findViewById<View>(R.id.btn_add).performClick()
        lateinit var sheet: DialogFragment
        waitUntil {
            // Returns false until the fragment exists, so the wait keeps polling.
            sheet = activity.supportFragmentManager.findFragmentByTag("SearchActivity") as DialogFragment? ?: return@waitUntil false
            sheet.view?.findViewById<View>(R.id.ll_choose_type)?.visibility == View.VISIBLE
        }
        sheet.view!!.findViewById<EditText>(R.id.et_default_mix_count).setText("3")
        sheet.view!!.findViewById<View>(R.id.btn_confirm).performClick()
        // Rows are fetched again after the sheet is confirmed, and the first row's badge must
        // reach the chosen 3.
        waitUntil { badgeNumber(rows(activity.results())[0].findViewById(R.id.btn_add)) == 3 }
    }

    @Test
    fun recentKeywordsAreKeptNewestFirstWithoutRepeatsAndClear() {
        val activity = open()
        // An empty search shows a toast and records nothing.
        activity.pressSearch()
        assertEquals("请输入搜索内容", latestToast())
        assertTrue(activity.recent().isEmpty())

        for (keyword in (1..16).map { "k$it" } + "k3") {
            activity.box().setText(keyword)
            activity.pressSearch()
        }
        // Seventeen searches keep fifteen keywords, newest first. k1 is dropped when k16 arrives,
        // and the repeated k3 moves to the front instead of being added again.
        val kept = listOf("k3") + (16 downTo 4).map { "k$it" } + "k2"
        assertEquals(kept, activity.recent())
        activity.finish()

        val again = open()
        assertEquals(kept, again.recent())
        // A tap on a recent keyword searches it again; it finds nothing, so the error state shows.
        rows(again.findViewById(R.id.rv_tag_view))[1].performClick()
        // Row 1 is k16, the second-newest keyword.
        assertEquals("k16", again.box().text.toString())
        val status = again.findViewById<ViewGroup>(R.id.multipleStatusView)
        waitUntil { status.getChildAt(0).visibility == View.GONE && texts(status).isNotEmpty() }

        again.findViewById<View>(R.id.btn_clear).performClick()
        assertTrue(again.recent().isEmpty())
        // Clearing also empties the stored list, as a new activity shows.
        assertTrue(open().recent().isEmpty())
    }

    @Test
    fun scrollingLoadsTheNextPageWithoutRepeatingTheFirst() {
        // Adds 25 goods named 试用装1..试用装25, more than one page.
        addGoods(server, 25, "试用装")
        val activity = open()
        val adapter = activity.results().adapter as BaseQuickAdapter<*, *>
        activity.box().setText("试用装")
        // The typed keyword first produces 25 suggestions.
        waitUntil { adapter.data.size == 25 }
        activity.pressSearch()
        // A submitted search shows a first page of 20 goods.
        waitUntil { goodsNames(activity).size == 20 }
        // Scrolling to the last row loads the next page; itemCount equal to data.size means no
        // extra row remains.
        waitUntil { rows(activity.results(), adapter.itemCount - 1); adapter.data.size > 20 && adapter.itemCount == adapter.data.size }
        // Sorting makes the check independent of order, and matching sizes rule out repeats.
        assertEquals((1..25).map { "试用装$it" }.sorted(), goodsNames(activity).sorted())
    }

    /** Seeds the stand-in's store with [n] more goods named [name]1..n (its data file has a dozen, less than a page). */
    private fun addGoods(server: MarketServer, n: Int, name: String) {
        val goods = serverGoods(server)
        val model = goods.getValue("g5")
        // deepCopy keeps g5's own object unchanged while each copy gets its own id and name.
        for (i in 1..n) goods["x$i"] = model.deepCopy().apply { addProperty("goodsId", "x$i"); addProperty("goodsName", "$name$i") }
    }
}
