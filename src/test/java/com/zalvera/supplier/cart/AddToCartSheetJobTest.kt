/*
 * Tests the add-to-cart sheet, a DialogFragment opened either from a goods detail (tag
 * "AddToCartDialog") or from a cart row (tag "HomeFragment"), against a fresh MarketServer.
 * Top-level helpers post forms straight to the server as the app does, so tests can seed or change
 * cart rows behind the app's back and read a row back by goods id. After waitForSheet stores the
 * sheet, the private helpers read its views by id. Each test checks what the sheet restores, what
 * it sends when confirmed, and how the detail or cart screen follows.
 */
package com.zalvera.supplier.cart

import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalvera.supplier.*
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.ui.activity.CartActivity
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Posts a form to the stand-in as the app does: the cart changed elsewhere (another device). */
fun post(path: String, vararg form: Pair<String, String>): String {
    // Each pair becomes one form field, in the order given; the raw response body is returned
    // unparsed.
    val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
    return OkHttpClient().newCall(Request.Builder().url(BuildConfig.DOMAIN_NAME + path).post(body).build()).execute().body()!!.string()
}

/**
 * Adds a row for the signed-in customer, so signIn must have set CommonData.customerId first. more
 * carries optional fields such as remark, remarkType, carGoodsRemark and carDetails.
 */
fun addRow(goodsId: String, num: Int, vararg more: Pair<String, String>) =
    post("app/order/addOrderCar", "userId" to CommonData.customerId, "goodsId" to goodsId, "goodsNum" to "$num", *more)

/**
 * Fetches the customer's whole cart and returns the first row with this goodsId, or null once it
 * is gone, which is how deletions are checked.
 */
fun serverRow(goodsId: String): JsonObject? = JsonParser().parse(post("app/order/getOrderCarList", "userId" to CommonData.customerId))
    .asJsonObject["data"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["goodsId"].asString == goodsId }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class AddToCartSheetJobTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    @Before
    fun fresh() = CartManager.cartList.clear()

    /**
     * Set by waitForSheet. Every view helper below reads through it, so they may be used only
     * after a sheet has opened.
     */
    private lateinit var sheet: DialogFragment

    private fun view(id: Int) = sheet.view!!.findViewById<TextView>(id)
    private fun text(id: Int) = view(id).text.toString()
    private fun types() = rowsOf(sheet.view!!.findViewById<RecyclerView>(R.id.rv_choose_type))
    private fun count(row: Int, n: String) = types()[row].findViewById<EditText>(R.id.et_count).run { requestFocus(); setText(n) }

    private fun waitForSheet(screen: FragmentActivity, tag: String) {
        // The fragment exists before its view. Waiting for the view and then for a non-empty title
        // means the goods data has arrived before any text is read.
        waitUntil { (screen.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        sheet = screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        waitUntil { text(R.id.tv_title).isNotEmpty() }
    }

    private fun openFromDetail(goodsId: String): CommodityDetailActivity {
        val detail = Robolectric.buildActivity(CommodityDetailActivity::class.java, Intent().putExtra("IntentExtraData", goodsId)).setup().get()
        waitUntil { detail.findViewById<View>(R.id.ll_goods_info).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.rlBottom).performClick()
        waitForSheet(detail, "AddToCartDialog")
        return detail
    }

    private fun cartRow(screen: CartActivity, name: String) =
        rowsOf(screen.supportFragmentManager.findFragmentById(R.id.fragmentCart)!!.view!!.findViewById(R.id.mRecyclerView)).first { name in texts(it) }

    private fun openFromCart(screen: CartActivity, name: String) {
        cartRow(screen, name).findViewById<View>(R.id.btn_count).performClick()
        waitForSheet(screen, "HomeFragment")
    }

    /** The cart as the home page loads it on start. */
    private fun loadCart(rows: Int) {
        CartManager.reload(null)
        waitUntil { CartManager.cartList.size == rows }
    }

    @Test
    fun sheetFromTheDetailAddsCountsPerTypeAndTheDetailFollows() {
        signIn(server)
        val detail = openFromDetail("g1")
        // the types are laid out only once their list has answered (the section shows): the answer
        // doesn't notify the list, so a layout made before it would stay empty
        waitUntil { sheet.view!!.findViewById<View>(R.id.ll_choose_type).visibility == View.VISIBLE && types().size == 3 }
        assertEquals(listOf("雪莲去屑洗发水", "12瓶/箱", "¥32.50/瓶", "加入进货单"),
                listOf(text(R.id.tv_title), text(R.id.tv_standard), text(R.id.tv_price), text(R.id.btn_confirm)))
        assertEquals(listOf("默认混拼", "选择混拼", "数量（瓶）"), texts(sheet.view!!.findViewById(R.id.ll_choose_type)))
        // With no cart row for g1 yet, the sheet starts in default mix.
        assertTrue(view(R.id.btn_default_mix).isSelected)
        view(R.id.btn_choose_type).performClick()
        assertEquals(listOf("薄荷", "柠檬", "绿茶", "补货中"), texts(sheet.view!!.findViewById(R.id.rv_choose_type)))
        // The third type is marked 补货中 and offers no count field.
        assertEquals(View.INVISIBLE, types()[2].findViewById<View>(R.id.et_count).visibility)

        // Counts add up across types: 3, then 2, gives 已选5瓶. The remark sent lists each type with
        // its count in row order, 薄荷(2)/柠檬(3).
        count(1, "3")
        assertEquals("已选3瓶", text(R.id.tv_choose_count))
        count(0, "2")
        assertEquals("已选5瓶", text(R.id.tv_choose_count))
        view(R.id.btn_confirm).performClick()
        // clockMs = 300 also runs main-looper messages posted up to 300 ms ahead, so delayed steps
        // run before the toast is checked.
        waitUntil(clockMs = 300) { latestToast() == "已加入进货单" }
        assertFalse(sheet.isAdded)
        val row = serverRow("g1")!!
        // goodsNum is the sum, 5. remarkType 3 goes with a chosen mix, as the seeded g3 row in the
        // next test also has.
        assertEquals(listOf("5", "3", "薄荷(2)/柠檬(3)"), listOf("goodsNum", "remarkType", "remark").map { row[it].asString })
        assertEquals("（已加入5瓶）", detail.findViewById<TextView>(R.id.tvAddedCount).text.toString())
    }

    @Test
    fun aCartRowsSheetRestoresModeCountsAndNoteUpdatesTheRowAndZeroDeletesIt() {
        signIn(server)
        // carDetails gives type t5 four of g3; the sheet restores that into the second type's
        // field and leaves the first empty.
        addRow("g3", 4, "remark" to "茉莉(4)", "remarkType" to "3", "carGoodsRemark" to "放门口",
                "carDetails" to """[{"goodsTypeId":"t5","carDetailNum":4}]""")
        addRow("g7", 3, "remarkType" to "1", "carGoodsRemark" to "要新货")
        // 4 rows: g3 and g7 added here, plus the two seeded rows.
        loadCart(4)
        val screen = Robolectric.buildActivity(CartActivity::class.java).setup().get()

        openFromCart(screen, "清风沐浴露")
        waitUntil { text(R.id.tv_choose_count) == "已选4瓶" }
        assertTrue(view(R.id.btn_choose_type).isSelected)
        assertEquals(listOf("修改进货单", "放门口"), listOf(text(R.id.btn_confirm), text(R.id.et_note)))
        assertEquals(listOf("", "4"), types().map { it.findViewById<EditText>(R.id.et_count).text.toString() })
        view(R.id.btn_default_mix).performClick()
        // Switching to default mix and confirming rewrites the row: remarkType becomes 2 and
        // remark becomes 默认混拼, while the note is kept.
        view(R.id.et_default_mix_count).text = "6"
        view(R.id.btn_confirm).performClick()
        waitUntil(clockMs = 300) { latestToast() == "商品数量已修改" }
        val row = serverRow("g3")!!
        assertEquals(listOf("6", "2", "默认混拼", "放门口"), listOf("goodsNum", "remarkType", "remark", "carGoodsRemark").map { row[it].asString })
        waitUntil { texts(cartRow(screen, "清风沐浴露")).containsAll(listOf("默认混拼", "6")) }

        openFromCart(screen, "晨露洁厕剂")
        waitUntil { text(R.id.etHeaderCount) == "3" }
        assertEquals("要新货", text(R.id.et_note))
        // A count of 0 deletes the row rather than updating it. The title then counts the one
        // valid row left, g3.
        view(R.id.etHeaderCount).text = "0"
        view(R.id.btn_confirm).performClick()
        waitUntil { serverRow("g7") == null && !sheet.isAdded }
        assertEquals("进货单(1)", screen.findViewById<TextView>(R.id.tv_top_bar_title).text.toString())
    }

    @Test
    fun overTheLimitSendsNothingAndAServerRefusalKeepsTheSheet() {
        signIn(server)
        addRow("g2", 2)
        loadCart(3)
        openFromDetail("g2")
        waitUntil { text(R.id.etHeaderCount) == "2" }
        assertEquals("修改进货单", text(R.id.btn_confirm))

        // 6 is over the limit of 5, so the sheet refuses before sending, and the server row stays
        // at 2.
        view(R.id.etHeaderCount).text = "6"
        view(R.id.btn_confirm).performClick()
        waitUntil(clockMs = 300) { latestToast() == "该商品限购5瓶" }
        assertEquals("2", serverRow("g2")!!["goodsNum"].asString)

        // The row is removed on the server only, as from another device. The update the sheet then
        // sends is refused, and the sheet stays open with the server's message.
        post("app/order/deleteOrderCarGoods", "orderCarGoodsIds" to serverRow("g2")!!["carId"].asString)
        view(R.id.etHeaderCount).text = "4"
        view(R.id.btn_confirm).performClick()
        waitUntil(clockMs = 300) { latestToast() == "进货单中没有该商品" }
        assertTrue(sheet.isAdded && sheet.dialog.isShowing)
    }
}
