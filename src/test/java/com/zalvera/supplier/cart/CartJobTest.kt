/*
 * Tests the cart (进货单) against a fresh MarketServer, mostly as the tab of MainActivity and once as
 * the CartActivity opened from the home cart icon. openCartTab signs in, adds rows through the
 * server, starts MainActivity and waits for delivery info, for the tab's fragment and then for the
 * title's count. rowsOf lays a list out so rows can be found by their texts. Tests cover grouping
 * and totals, the delivery minimum, edit-mode deletion with confirmation, long press, clearing of
 * invalid rows, and the failure state.
 */
package com.zalvera.supplier.cart

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zalvera.supplier.*
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.ui.activity.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rows of a list, laid out. */
fun rowsOf(list: RecyclerView): List<View> {
    // A fixed 1080×4000 layout gives child views only to rows inside it. The result is in screen
    // order, section headers included.
    list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class CartJobTest {
    private val server = startServer()
    private lateinit var main: MainActivity
    private lateinit var cart: View

    @After
    fun stop() = server.stop()

    @Before
    fun fresh() {
        CartManager.cartList.clear()
        // deliveryInfo is reset so that the wait in openCartTab sees the value this test's
        // MainActivity loads, not one left by an earlier test.
        CommonData.deliveryInfo = null
    }

    /** Signs in, adds g1 (mixed) and [rows] besides the seeded invalid g4 and g6, and opens the 进货单 tab. */
    private fun openCartTab(count: String, vararg rows: Pair<String, Int>) {
        signIn(server)
        addRow("g1", 2, "remark" to "默认混拼", "remarkType" to "2")
        rows.forEach { addRow(it.first, it.second) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { CommonData.deliveryInfo != null }
        tab(2)
        waitUntil { main.supportFragmentManager.findFragmentByTag("cart")?.view != null }
        cart = main.supportFragmentManager.findFragmentByTag("cart")!!.view!!
        // The title counts only valid rows: g1 plus the rows given, never g4 or g6.
        waitUntil { title() == count }
    }

    private fun tab(i: Int) = main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(i).performClick()
    private fun title() = text(R.id.tv_top_bar_title)
    private fun text(id: Int) = cart.findViewById<TextView>(id).text.toString()
    private fun list(): List<String> = cart.findViewById<RecyclerView>(R.id.mRecyclerView).let { rowsOf(it); texts(it) }
    private fun row(name: String) = rowsOf(cart.findViewById(R.id.mRecyclerView)).first { name in texts(it) }
    private fun click(id: Int) = cart.findViewById<View>(id).performClick()
    private fun confirm(message: String) {
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains(message))
        shownDialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun cartTabGroupsRowsTotalsTheValidOnesAndOpensDetailAndOrder() {
        openCartTab("进货单(3)", "g7" to 3, "g10" to 4)
        assertEquals(listOf("个人洗护(1)", "雪莲去屑洗发水", "默认混拼", "¥32.5/瓶", "2", "口腔护理(1)", "白云美白牙膏", "¥12.5/支", "4",
                "家居清洁(1)", "晨露洁厕剂", "¥9.9/瓶", "3", "以下商品暂不支持下单", "清空以下商品",
                "补货中", "清风沐浴露旅行装", "¥6.5/支", "2", "已下架", "白云洗衣液家庭装", "¥55.0/桶", "1"), list())
        // Only valid rows are summed: 32.5×2 + 12.5×4 + 9.9×3 = 65 + 50 + 29.7 = 144.70. The
        // subtitle's 55.30 is what is left to 200, so delivery stays disabled.
        assertEquals("合计：¥144.70", text(R.id.tv_total_price))
        assertEquals("还差¥55.30元起送", text(R.id.tv_commit2_subtitle))
        assertFalse(cart.findViewById<View>(R.id.btn_commit2).isEnabled)

        row("白云美白牙膏").performClick()
        assertEquals("g10", shadowOf(main).nextStartedActivity.getStringExtra("IntentExtraData"))
        // Pickup opens the order screen even while delivery is disabled; the shipping method
        // travels as the serializable extra.
        click(R.id.btn_commit1)
        val order = shadowOf(main).nextStartedActivity
        assertEquals(CreateOrderActivity::class.java.name, order.component!!.className)
        assertEquals(ShippingMethod.PICKUP, order.getSerializableExtra("IntentExtraData"))
    }

    @Test
    fun pullRefreshesAndDeliveryOpensTheOrderOnceTheMinimumIsReached() {
        openCartTab("进货单(2)", "g7" to 3)
        addRow("g5", 3)
        // g5 was added behind the app's back, and only the pull refresh brings it in.
        cart.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        waitUntil { title() == "进货单(3)" }
        // 65 + 29.7 leaves 119.40 for the three g5, and the total of 214.10 passes the 200
        // minimum, so delivery is enabled and the shortfall line is hidden.
        assertEquals("合计：¥214.10", text(R.id.tv_total_price))
        assertTrue(cart.findViewById<View>(R.id.btn_commit2).isEnabled)
        assertEquals(View.GONE, cart.findViewById<View>(R.id.tv_commit2_subtitle).visibility)
        click(R.id.btn_commit2)
        assertEquals(ShippingMethod.DELIVERY, shadowOf(main).nextStartedActivity.getSerializableExtra("IntentExtraData"))
    }

    @Test
    fun editModeDeletesTheSelectedAfterConfirmationAndEndsOnLeavingOrEmptying() {
        openCartTab("进货单(3)", "g7" to 3, "g10" to 4)
        val edit = cart.findViewById<TextView>(R.id.btn_top_bar_right)
        val bar = cart.findViewById<View>(R.id.ll_bottom_delete_bar)
        val check = { row("晨露洁厕剂").findViewById<View>(R.id.btn_check) }
        assertEquals(listOf(View.VISIBLE, "编辑"), listOf(edit.visibility, edit.text.toString()))
        edit.performClick()
        assertEquals(listOf("取消编辑", View.VISIBLE, View.VISIBLE), listOf(edit.text.toString(), bar.visibility, check().visibility))

        // Leaving the tab and coming back ends edit mode. The bar hides through a delayed step, so
        // the wait advances the clock by 300 ms.
        tab(0)
        tab(2)
        waitUntil(clockMs = 300) { bar.visibility == View.INVISIBLE }
        assertEquals(listOf("编辑", View.GONE), listOf(edit.text.toString(), check().visibility))

        edit.performClick()
        click(R.id.btnDelete)
        // With nothing checked, delete only shows a toast and asks nothing.
        assertEquals("请先选择商品", latestToast())
        check().performClick()
        click(R.id.btnDelete)
        confirm("确定删除这1种商品吗？")
        waitUntil { title() == "进货单(2)" }
        assertNull(serverRow("g7"))

        click(R.id.btn_check_all)
        click(R.id.btnDelete)
        // Check-all includes invalid rows too: g1, g10, g4 and g6 make 4.
        confirm("确定删除这4种商品吗？")
        // Emptying the cart ends edit mode by itself, and the title loses its count.
        waitUntil(clockMs = 300) { title() == "进货单" && bar.visibility == View.INVISIBLE }
        assertTrue(texts(cart).contains("暂无数据"))
        edit.performClick()
        // With an empty cart, the edit button no longer enters edit mode.
        assertEquals(listOf("编辑", View.INVISIBLE), listOf(edit.text.toString(), bar.visibility))
    }

    @Test
    fun rowCountOpensTheSheetAndLongPressAndClearDeleteAfterConfirmation() {
        openCartTab("进货单(3)", "g7" to 3, "g10" to 4)
        row("清风沐浴露旅行装").findViewById<View>(R.id.btn_count).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("HomeFragment")?.view?.let { "补货中" in texts(it) } == true }
        // Goods that are restocking can't be confirmed from their sheet.
        assertFalse(shownDialog()!!.findViewById<View>(R.id.btn_confirm).isEnabled)
        shownDialog()!!.dismiss()

        row("晨露洁厕剂").performLongClick()
        // Cancelling the long-press dialog keeps the row on the server.
        shownDialog()!!.findViewById<View>(R.id.btn_cancel).performClick()
        assertNotNull(serverRow("g7"))
        row("晨露洁厕剂").performLongClick()
        confirm("确定删除这1种商品吗？")
        waitUntil { title() == "进货单(2)" }

        // The clear action sits in the invalid section's header row and deletes both invalid rows,
        // g4 and g6.
        row("清空以下商品").findViewById<View>(R.id.tv_clear).performClick()
        confirm("确定删除这2种商品吗？")
        waitUntil { "以下商品暂不支持下单" !in list() }
        assertEquals(listOf("个人洗护(1)", "雪莲去屑洗发水", "默认混拼", "¥32.5/瓶", "2", "口腔护理(1)", "白云美白牙膏", "¥12.5/支", "4"), list())
        assertNull(serverRow("g4") ?: serverRow("g6"))
    }

    @Test
    fun cartScreenFromTheHomeCartIconShowsBackAndTheErrorStateOnFailure() {
        openCartTab("进货单(2)", "g7" to 3)
        main.findViewById<View>(R.id.iv_cart).performClick()
        val screen = Robolectric.buildActivity(CartActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        cart = screen.supportFragmentManager.findFragmentById(R.id.fragmentCart)!!.view!!
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_top_bar_left).visibility)
        assertEquals("进货单(2)", title())
        // With the server stopped, the refresh fails and the list shows its retry state.
        server.stop()
        cart.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        waitUntil { texts(cart).contains("加载失败，点击重试") }
    }
}
