/*
 * Tests the order list and order detail screens against the local test server, signing in before
 * each test. list() reaches a list through the fragment at the ViewPager's current item, and
 * orders() reads that list's adapter data. next() polls until an intent has been started, so a
 * start that happens later is still caught. detail() fetches an order synchronously, opens its
 * screen with it, and waits until the first refresh ends. The paging test creates orders by
 * posting forms directly to BuildConfig.DOMAIN_NAME.
 */
package com.zalvera.supplier.order

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.*
import com.zalvera.supplier.bean.Order
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.ui.activity.*
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyOrdersJobTest {
    private val server = startServer()

    @Before
    fun login() = signIn(server)

    @After
    fun stop() = server.stop()

    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity uses up the intent, so it is kept in intent as soon as it is found;
        // while the result is null, the wait goes on.
        waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun list(a: Activity): RecyclerView {
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).view!!.findViewById(R.id.mRecyclerView)
    }

    @Suppress("UNCHECKED_CAST")
    private fun orders(a: Activity) = (list(a).adapter as BaseQuickAdapter<Order, *>).data

    /** The detail screen opened with [id]'s order, once its first refresh is over (header back in place). */
    private fun detail(id: String): OrderDetailActivity {
        val a = openedBy(OrderDetailActivity::class.java) { OrderDetailActivity.open(it, RetrofitManager.service.orderDetail(id).blockingFirst().data) }
        val refresh = a.findViewById<ViewGroup>(R.id.mRefreshLayout)
        // The header's translationY returning to 0 marks the end of the first refresh, so fields
        // read afterwards hold loaded data.
        waitUntil { refresh.getChildAt(refresh.childCount - 1).translationY == 0f }
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * True when the text is drawn in R.color.red; the tests use this to see which status step is
     * marked.
     */
    private fun red(a: Activity, id: Int) = a.findViewById<TextView>(id).currentTextColor == a.resources.getColor(R.color.red)
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun dialogConfirm() = shownDialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
    private fun dialogTexts() = texts(shownDialog()!!.window!!.decorView)

    @Test
    fun userPageEntriesOpenTheirTabAndARowOpensItsDetail() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<ViewGroup>(R.id.tab_layout).getChildAt(3).performClick()
        // ll_all exists only once tab 3's page is shown.
        waitUntil { main.get().findViewById<View>(R.id.ll_all) != null }
        val tabs = listOf(R.id.ll_ongoing, R.id.ll_wait_pay, R.id.ll_done, R.id.ll_all).map {
            main.get().findViewById<View>(it).performClick()
            next(main.get())
        }
        // The four entries open the order list at pages 0, 1, 2 and 3, in that order.
        assertEquals(listOf(0, 1, 2, 3), tabs.map { it.getIntExtra("IntentExtraData", -1) })
        MyOrderActivity.open(null, 0) // a detached page has no context: nothing opens
        main.destroy()
        // The second entry's intent opens page 1, which lists o1004 alone.
        val my = Robolectric.buildActivity(MyOrderActivity::class.java, tabs[1]).setup().get()
        assertEquals(1, my.findViewById<ViewPager>(R.id.viewPager).currentItem)
        waitUntil { list(my).findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("o1004"), orders(my).map { it.orderId })
        assertEquals(1, list(my).adapter!!.itemCount)
        val row = list(my).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("2024-05-15 08:30:00", "已收货", "共2项商品", "¥311.00"), texts(row))
        // Two pictures, one for each of the row's two items.
        assertEquals(2, row.findViewById<RecyclerView>(R.id.rv_pictures).adapter!!.itemCount)

        row.findViewById<View>(R.id.llContent).performClick()
        // The detail is built from the row click's intent.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, next(my)).setup().get()
        assertEquals("订单状态：已收货", text(detail, R.id.tv_status))
        assertEquals("2024-05-16 09:20:00", text(detail, R.id.tvUpdateTimeValue))
        assertTrue(red(detail, R.id.tv_order_status_4))
    }

    @Test
    fun scrollingLoadsTheNextPageAfterAFullOneAndPullRefreshReloads() {
        val http = OkHttpClient()
        // Posts a form and discards the answer. kv is read as name-value pairs: ("userId", id,
        // "goodsId", "g7") gives two fields. An odd count leaves a last chunk of one, and it[1]
        // throws on it.
        fun post(path: String, vararg kv: String) = http.newCall(Request.Builder().url(BuildConfig.DOMAIN_NAME + path)
                .post(FormBody.Builder().apply { kv.toList().chunked(2).forEach { add(it[0], it[1]) } }.build()).build()).execute().close()
        // Makes one order: each good is added to the order cart with a count of 1, then the order
        // is placed with postWay 1, time slot tm1 and date 06-01.
        fun order(vararg goods: String = arrayOf("g7")) {
            goods.forEach { post("app/order/addOrderCar", "userId", CommonData.customerId, "goodsId", it, "goodsNum", "1") }
            post("app/order/addOrderInfo", "userId", CommonData.customerId, "postWay", "1", "deliveryTimeId", "tm1", "postTime", "06-01")
        }
        repeat(20) { order() }
        val my = openedBy(MyOrderActivity::class.java) { MyOrderActivity.open(it, 3) }
        // 20 orders is a full first page, so another page is requested.
        waitUntil { orders(my).size == 20 }
        list(my).scrollToPosition(list(my).adapter!!.itemCount - 1)
        // Scrolling to the end loads a second page of six. The distinct check shows no order was
        // loaded twice.
        waitUntil(clockMs = 100) { orders(my).size == 26 }
        assertEquals(26, orders(my).map { it.orderId }.distinct().size)

        val before = orders(my).map { it.orderId }
        // A new order with five goods, which must come first after the refresh.
        order("g7", "g8", "g10", "g11", "g12")
        my.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        // The refresh replaces the list with a new first page of 20 whose first order was not in
        // before.
        waitUntil { orders(my).size == 20 && orders(my)[0].orderId !in before }
        list(my).scrollToPosition(0)
        waitUntil(clockMs = 100) { list(my).findViewHolderForAdapterPosition(0) != null }
        val row = list(my).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).contains("共5项商品"))
        // The row holds five goods but shows four pictures.
        assertEquals(4, row.findViewById<RecyclerView>(R.id.rv_pictures).adapter!!.itemCount)
    }

    @Test
    fun detailShowsStepsAndTimesByStatusAndMethod() {
        val pickUp = detail("o1003")
        assertEquals(listOf("订单状态：待取货", "待取货", "已取货", "城东区物流园3号仓", "上门自提", "取货时付款", "未结算"),
                listOf(R.id.tv_status, R.id.tv_order_status_3, R.id.tv_order_status_4, R.id.tvPickUpAddress, R.id.tv_shipping_method,
                        R.id.tv_pay_method, R.id.tv_pay_status).map { text(pickUp, it) })
        assertTrue(red(pickUp, R.id.tv_order_status_3))
        // For this pick-up order, only the pick-up block is shown; receipt info, the cancel
        // button, update time and note are hidden.
        assertEquals(listOf(true, false, false, false, false), listOf(R.id.llPickUpInfo, R.id.llReceiptInfo, R.id.btn_cancel_order,
                R.id.llUpdateTime, R.id.llNote).map { shown(pickUp, it) })

        val done = detail("o1005")
        // A finished order titles its update time "收货时间" and shows a done time and its settled
        // payment.
        assertEquals(listOf("收货时间", "2024-05-11 15:10:00", "2024-05-12 10:00:00", "已结算（微信）"),
                listOf(R.id.tvUpdateTimeTitle, R.id.tvUpdateTimeValue, R.id.tvDoneTimeValue, R.id.tv_pay_status).map { text(done, it) })
        assertTrue(red(done, R.id.tv_order_status_5) && shown(done, R.id.llDoneTime) && shown(done, R.id.llReceiptInfo))
    }

    @Test
    fun newOrderCanBeCancelledAfterAskingAndCustomerServiceDialsTheNumber() {
        val a = detail("o1001")
        assertEquals(listOf("订单状态：已下单", "收货人：李明        13800138000", "收货地址：城东区幸福路88号", "请放在店门口", "共2项商品", "¥104.8",
                "202405200912001001", "2024-05-20 09:12:00"), listOf(R.id.tv_status, R.id.tv_name, R.id.tv_address, R.id.tv_note, R.id.tv_count,
                R.id.tv_price, R.id.tv_order_code, R.id.tvCreateTimeValue).map { text(a, it) })
        assertTrue(red(a, R.id.tv_order_status_1))
        a.findViewById<View>(R.id.ll_goods_info).performClick()
        // Tapping the goods block opens a dialog listing the two goods.
        assertTrue(dialogTexts().contains("商品明细(2)"))
        shownDialog()!!.dismiss()

        a.findViewById<View>(R.id.btn_cancel_order).performClick()
        assertTrue(dialogTexts().contains("确定取消这个订单吗？"))
        // Confirming sends the cancel. The status text changes once the answer has arrived.
        dialogConfirm()
        waitUntil { text(a, R.id.tv_status) == "订单状态：已取消" }
        assertEquals("订单已取消", latestToast())
        assertEquals("取消时间", text(a, R.id.tvUpdateTimeTitle))
        assertTrue(shown(a, R.id.llUpdateTime) && !shown(a, R.id.btn_cancel_order))
        // After cancelling, step 1 is no longer red.
        assertTrue(!red(a, R.id.tv_order_status_1))

        a.findViewById<View>(R.id.btn_customer_service).performClick()
        assertTrue(dialogTexts().contains("确定呼叫客服？"))
        dialogConfirm()
        val dial = next(a)
        // Confirming the call starts an ACTION_DIAL intent with the customer service number taken
        // from resources.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + a.getString(R.string.customer_service_phone_number), dial.data.toString())
    }
}
