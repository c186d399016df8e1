/*
 * Drives order placement end to end under Robolectric against the server from startServer. Each
 * test signs in and fills the cart through the server's add-to-cart endpoint. It then opens
 * CreateOrderActivity and checks what that screen shows, what the shipping-method dialog allows,
 * and what the success and detail screens receive. The helpers run in order: cart seeds the server
 * and reloads CartManager, open or openedBy starts the order screen, loaded waits for its
 * warehouse and store, and next waits for the intent an activity starts. CommonData and
 * CartManager are shared singletons, so cart clears deliveryInfo and tests that need it fetch it
 * again.
 */
package com.zalvera.supplier.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalvera.supplier.*
import com.google.gson.JsonObject
import com.zalvera.supplier.bean.DeliveryTime
import com.zalvera.supplier.bean.Order
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.ui.activity.*
import com.zalvera.supplier.ui.dialog.ShippingMethodDialog
import com.zalvera.supplier.utils.CalendarUtils
import okhttp3.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaceOrderJobTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and stop shuts
     * it down afterwards.
     */
    private val server = startServer()

    @After
    fun stop() = server.stop()

    /** Signs in and puts [goods] (id to count) into the cart, then loads the cart as the app keeps it. */
    private fun cart(vararg goods: Pair<String, Int>) {
        signIn(server)
        // Cleared so the order screen cannot reuse delivery info from an earlier test; tests that
        // need it fetch it after calling cart.
        CommonData.deliveryInfo = null
        // Each good is posted with a blocking OkHttp call and the response is closed unread, so a
        // failed add only shows up as the wait below never succeeding.
        goods.forEach { (id, num) ->
            OkHttpClient().newCall(Request.Builder().url(BuildConfig.DOMAIN_NAME + "app/order/addOrderCar").post(FormBody.Builder()
                    .add("userId", CommonData.customerId).add("goodsId", id).add("goodsNum", "$num").build()).build()).execute().close()
        }
        CartManager.reload(null)
        // The reloaded list is expected to hold two rows besides one per added good, e.g. four
        // after cart("g5" to 6, "g7" to 2).
        waitUntil { CartManager.cartList.size == 2 + goods.size }
    }

    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity hands back the recorded intent and removes it, so successive calls
        // return successive intents.
        waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Opens the order screen from the cart's button for [button]'s method, as the app does. */
    private fun open(button: Int): CreateOrderActivity {
        val cart = Robolectric.buildActivity(CartActivity::class.java).setup()
        cart.get().findViewById<View>(button).performClick()
        val intent = next(cart.get())
        // The cart screen is destroyed before the order screen is built from its intent, so only
        // CreateOrderActivity stays alive.
        cart.destroy()
        return loaded(Robolectric.buildActivity(CreateOrderActivity::class.java, intent).setup().get())
    }

    /** [a] once its store and warehouse have loaded. */
    private fun loaded(a: CreateOrderActivity) = a.also {
        // mStore is private and is read by reflection, while mWarehouse is reachable directly.
        val store = CreateOrderActivity::class.java.getDeclaredField("mStore").apply { isAccessible = true }
        // Both fields arrive asynchronously, and the address, slot and total checks need them set.
        waitUntil { a.mWarehouse != null && store.get(a) != null }
    }

    private fun screen(a: Activity) = texts(a.window.decorView)
    private fun dialogView(id: Int): View = shownDialog()!!.findViewById(id)

    @Test
    fun deliveryOrderFromTheCartOpensTheSuccessScreenAndReloadsTheCart() {
        cart("g5" to 6, "g7" to 2)
        // btn_commit2 is the cart's delivery button, as the delivery text asserted below shows.
        val create = open(R.id.btn_commit2)
        // Read before the assertions so the expected arrival line uses the same date the screen
        // computed.
        val tomorrow = CalendarUtils.tomorrow
        val shown = screen(create)
        // Both the goods amount and the payable total are expected to be 258.60, and payment is
        // expected on receipt.
        listOf("收货人：李明          13800138000", "收货地址：城东区幸福路88号", "星禾配送", "预计${tomorrow.date}（明天）08:00-10:00送达", "共2项商品", "￥258.60",
                "收货时付款", "合计：￥258.60").forEach { assertTrue("$it in $shown", shown.contains(it)) }
        assertEquals(2, create.findViewById<RecyclerView>(R.id.rvGoods).adapter!!.itemCount)

        // Tapping the goods strip opens a dialog whose title carries the item count.
        create.findViewById<View>(R.id.llGoods).performClick()
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains("商品明细(2)"))
        // Dismissed so later shownDialog calls do not find it.
        shownDialog()!!.dismiss()

        // The note is entered before committing so that it reaches the order as remark, which is
        // checked below.
        create.findViewById<TextView>(R.id.etNote).text = "放门口"
        create.findViewById<View>(R.id.btnCommit).performClick()
        val done = next(create)
        assertEquals(CreateOrderSuccessActivity::class.java.name, done.component!!.className)
        // After ordering, the cart reloads back to its two extra rows, none of which counts as a
        // valid cart good.
        waitUntil { CartManager.cartList.size == 2 }
        assertTrue(CartManager.validCartGoodsList().isEmpty())

        val success = Robolectric.buildActivity(CreateOrderSuccessActivity::class.java, done).setup().get()
        // The success screen fills in asynchronously, so the test waits for its payment text.
        waitUntil { screen(success).contains("收货时付款") }
        // This screen uses the half-width yen sign, unlike the full-width one on the order screen.
        assertEquals("¥258.60", success.findViewById<TextView>(R.id.tvPrice).text.toString())
        success.findViewById<View>(R.id.btnOrderDetail).performClick()
        val detail = next(success)
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        val order = detail.getSerializableExtra("IntentExtraData") as Order
        // goodsNum is 2 for two distinct goods, not the eight units ordered (6 + 2).
        assertEquals(listOf(1, 2, 0), listOf(order.postWay, order.goodsNum, order.orderStatus))
        // tm1 is the id of tomorrow's first slot, 08:00-10:00, which the dialog preselects in the
        // next test.
        assertEquals(listOf("放门口", tomorrow.date, "tm1"), listOf(order.remark, order.postTime, order.deliveryTimeId))
    }

    @Test
    fun deliveryDialogNeedsAnOpenSlotOfTheChosenDayAndConfirmUpdatesTheScreen() {
        cart("g5" to 6)
        val create = open(R.id.btn_commit2)
        create.findViewById<View>(R.id.llShippingMethod).performClick()
        // The warehouse offers two slots, so the third button stays hidden (INVISIBLE, not GONE).
        val times = listOf(R.id.btn_shipping_time1, R.id.btn_shipping_time2, R.id.btn_shipping_time3).map { dialogView(it) }
        // Delivery is allowed, and tomorrow is the preselected day.
        assertTrue(dialogView(R.id.btn_shipping).isEnabled && dialogView(R.id.btn_shipping_tomorrow).isSelected)
        assertEquals(listOf(true, false), times.take(2).map { it.isSelected })
        assertEquals(listOf("08:00-10:00", "14:00-16:00"), times.take(2).map { (it as TextView).text.toString() })
        assertEquals(View.INVISIBLE, times[2].visibility)

        // today: the slot chosen for tomorrow is dropped, started or past slots are disabled
        val now = CalendarUtils.currentHm()
        dialogView(R.id.btn_shipping_today).performClick()
        assertEquals(listOf(false, false), times.take(2).map { it.isSelected })
        // A slot for today is enabled only while its start time is still ahead.
        assertEquals(listOf(now < "08:00", now < "14:00"), times.take(2).map { it.isEnabled })
        dialogView(R.id.btn_confirm).performClick()
        // Confirming with no slot shows a toast and leaves the dialog open.
        assertEquals("请选择配送时间", latestToast())
        assertTrue(shownDialog() != null)

        val after = CalendarUtils.theDayAfterTomorrow
        dialogView(R.id.btn_shipping_after_tomorrow).performClick()
        // On a later day every slot is open.
        assertTrue(times.all { it.isEnabled })
        // The second slot, 14:00-16:00, has id tm2.
        times[1].performClick()
        dialogView(R.id.btn_confirm).performClick()
        // The dialog does not close at once, so this wait passes clockMs = 300.
        waitUntil(clockMs = 300) { shownDialog() == null }
        assertTrue(screen(create).contains("预计${after.date}（后天）14:00-16:00送达"))
        assertEquals("tm2", create.deliveryTime!!.timeId)

        // opened on today once its first slot has begun: that slot is neither offered nor taken
        val begun = DeliveryTime("d1", "00:00", "tm0", "00:00", 1)
        // Prepending the slot makes it the first button, btn_shipping_time1.
        val warehouse = create.mWarehouse!!.run { copy(deliveryTimeList = listOf(begun) + deliveryTimeList!!) }
        // The dialog is built directly with today as its day, so it is never chosen for tomorrow
        // first.
        ShippingMethodDialog(create, ShippingMethod.DELIVERY, CalendarUtils.today, null, null, warehouse).show()
        assertEquals(listOf(false, false), dialogView(R.id.btn_shipping_time1).run { listOf(isEnabled, isSelected) })
        dialogView(R.id.btn_confirm).performClick()
        assertEquals("请选择配送时间", latestToast())
        assertTrue(shownDialog() != null)
    }

    @Test
    fun underTheMinimumWithNoOpenSlotADeliveryOrderIsPickedUp() {
        // Every slot of area a1 gets timeStatus 0 in the server's store before the cart loads,
        // leaving no open slot as the test name states.
        serverStore<Map<String, JsonObject>>(server, "areas").getValue("a1").getAsJsonArray("times").forEach { it.asJsonObject.addProperty("timeStatus", 0) }
        cart("g7" to 1)
        // Fetched again because cart cleared it, and the screen needs it to judge the minimum.
        CommonData.deliveryInfo = RetrofitManager.service.deliveryInfo().blockingFirst().data
        // Opened straight for DELIVERY instead of through the cart screen.
        val create = loaded(openedBy(CreateOrderActivity::class.java) { CreateOrderActivity.open(it, ShippingMethod.DELIVERY) })
        create.findViewById<View>(R.id.llShippingMethod).performClick()
        // Although the screen was opened for delivery, the dialog preselects pick-up.
        assertTrue(dialogView(R.id.btn_pick_up).isSelected)
        dialogView(R.id.btn_pick_up_tomorrow).performClick()
        dialogView(R.id.btn_confirm).performClick()
        assertTrue(screen(create).containsAll(listOf("仓库自提", "提货时间${CalendarUtils.tomorrow.date}")))

        create.findViewById<View>(R.id.btnCommit).performClick()
        val success = Robolectric.buildActivity(CreateOrderSuccessActivity::class.java, next(create)).setup().get()
        waitUntil { screen(success).contains("取货时付款") }
    }

    @Test
    fun pickUpAsksForADayFirstAndDeliveryIsDisabledUnderTheMinimum() {
        // Five goods whose total stays under the delivery minimum.
        cart("g7" to 1, "g8" to 1, "g10" to 1, "g11" to 1, "g12" to 1)
        CommonData.deliveryInfo = RetrofitManager.service.deliveryInfo().blockingFirst().data
        val create = open(R.id.btn_commit1)
        val shown = screen(create)
        listOf("城东区物流园3号仓", "0571-86000000", "仓库自提", "请选择提货时间", "取货时付款", "共5项商品", "合计：￥49.30")
                .forEach { assertTrue("$it in $shown", shown.contains(it)) }
        // Five items are counted, but the list is expected to show four rows.
        assertEquals(4, create.findViewById<RecyclerView>(R.id.rvGoods).adapter!!.itemCount)
        // The recipient block is hidden for pick-up.
        assertEquals(View.GONE, create.findViewById<View>(R.id.llRecipient).visibility)

        create.findViewById<View>(R.id.btnCommit).performClick()
        // Committing with no pick-up day shows a toast first; the dialog then opens after a delay.
        assertEquals("请选择取货时间", latestToast())
        waitUntil(clockMs = 300) { shownDialog() != null }
        // The delivery choice is disabled and labeled as under the minimum order amount.
        assertFalse(dialogView(R.id.btn_shipping).isEnabled)
        assertTrue((dialogView(R.id.btn_shipping) as TextView).text.contains("不满起送金额"))
        assertTrue(dialogView(R.id.btn_pick_up).isSelected)
        assertEquals("城东区物流园3号仓", (dialogView(R.id.tv_pick_up_address) as TextView).text.toString())
        dialogView(R.id.btn_pick_up_tomorrow).performClick()
        dialogView(R.id.btn_confirm).performClick()
        assertTrue(screen(create).contains("提货时间${CalendarUtils.tomorrow.date}"))

        create.findViewById<View>(R.id.btnCommit).performClick()
        val success = Robolectric.buildActivity(CreateOrderSuccessActivity::class.java, next(create)).setup().get()
        waitUntil { screen(success).contains("取货时付款") }
        assertEquals("¥49.30", success.findViewById<TextView>(R.id.tvPrice).text.toString())
        success.findViewById<View>(R.id.btnBackHome).performClick()
        assertEquals(MainActivity::class.java.name, next(success).component!!.className)
    }
}
