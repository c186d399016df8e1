/*
 * Tests the goods detail screen under Robolectric against the local test server. Before each test
 * it signs in, clears the delivery info and empties the cart list. detail() opens the screen
 * through the app's own open() call and waits until the screen has loaded or finished. Each test
 * then reads the shown text with texts() and drives the screen by clicks: the info block, the
 * bottom bar, the add-to-cart sheet, the type picture preview and the banner entry.
 */
package com.zalvera.supplier.detail

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalvera.supplier.R
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.latestToast
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.openedBy
import com.zalvera.supplier.shownDialog
import com.zalvera.supplier.signIn
import com.zalvera.supplier.startServer
import com.zalvera.supplier.texts
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.activity.ImagePreviewActivity
import com.zalvera.supplier.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsDetailJobTest {
    /**
     * JUnit builds a new instance for each test, so each test method starts its own server, and
     * stop() shuts it down after the test.
     */
    private val server = startServer()

    @After
    fun stop() = server.stop()

    @Before
    fun signedIn() {
        signIn(server)
        // Both are global state. The first test fills the delivery info, and leftover cart entries
        // would change the "已加入" counts that later tests check.
        CommonData.deliveryInfo = null
        CartManager.cartList.clear()
    }

    /** The detail screen as the app's own open() starts it, loaded. */
    private fun detail(start: (Context) -> Unit): CommodityDetailActivity {
        val activity = openedBy(CommodityDetailActivity::class.java, start)
        // Finishing also counts as loaded, because a banner with no goods closes the screen before
        // the bottom bar shows. Without this check, the last test would wait for a bar that never
        // appears.
        waitUntil { activity.isFinishing || activity.findViewById<View>(R.id.ll_bottom).visibility == View.VISIBLE }
        return activity
    }

    /**
     * Lists the bottom bar's texts in order: one text for the button alone, and a second once the
     * cart already holds some of this good.
     */
    private fun CommodityDetailActivity.bottom() = texts(findViewById(R.id.rlBottom))

    @Test
    fun detailShowsTheGoodAddsItToTheCartAndPreviewsItsTypePictures() {
        // Fetched synchronously before the screen opens, because signedIn() cleared it. The
        // expected info list includes the minimum-order line and the shipping line.
        CommonData.deliveryInfo = RetrofitManager.service.deliveryInfo(CommonData.areaId).blockingFirst().data
        val activity = detail { CommodityDetailActivity.open(it, "g1") }
        assertEquals(listOf("¥32.5/瓶", "雪莲去屑洗发水", "12瓶/箱", "满200元起送", "城东区发货，最快1日内送到",
                "品牌：雪莲", "规格：750ml", "保质期：36个月", "产地：广州"), texts(activity.findViewById(R.id.ll_goods_info)))
        assertEquals(listOf("加入进货单"), activity.bottom())

        // add three as one mixed count through the add-to-cart sheet: the count follows
        activity.findViewById<View>(R.id.rlBottom).performClick()
        // The sheet is a dialog. Waiting first for its type section and then for its loading view
        // to go away ensures the count field exists and its data has arrived before the test
        // types.
        waitUntil { shownDialog()?.findViewById<View>(R.id.ll_choose_type)?.visibility == View.VISIBLE }
        val sheet = shownDialog()!!
        waitUntil { sheet.findViewById<View>(R.id.ll_loading).visibility == View.GONE }
        sheet.findViewById<EditText>(R.id.et_default_mix_count).setText("3")
        sheet.findViewById<View>(R.id.btn_confirm).performClick()
        // Once the cart answer arrives, the bar grows from one text to two: entering 3 gives
        // "（已加入3瓶）".
        waitUntil { activity.bottom().size == 2 }
        assertEquals(listOf("加入进货单", "（已加入3瓶）"), activity.bottom())

        // the second type picture opens the preview there; paging shows the next type's title
        val pager = (activity.findViewById<ViewGroup>(R.id.mBanner)).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // The pager has no size until it is measured and laid out, and only then does it create
        // page views; without these two calls getChildAt(1) would find nothing.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1080)
        pager.getChildAt(1).performClick()
        // The click only records the started intent. Building the preview activity from that
        // intent is what runs it, and it opens on the clicked page, 1.
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val title = preview.findViewById<TextView>(R.id.tvTitle)
        val previewPager = preview.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(1, previewPager.currentItem)
        assertEquals("雪莲去屑洗发水（柠檬）", title.text.toString())
        previewPager.currentItem = 2
        assertEquals("雪莲去屑洗发水（绿茶）", title.text.toString())
    }

    @Test
    fun outOfStockAndOffShelfGoodsShowTheirStateWithTheCartCountAndCannotBeAdded() {
        // Loads the server's cart into CartManager, so each detail screen shows how many of its
        // good are already added ("2支" and "1桶" below).
        CartManager.reload(null)
        waitUntil { CartManager.cartList.size == 2 }

        val outOfStock = detail { CommodityDetailActivity.open(it, "g4") }
        assertTrue(texts(outOfStock.findViewById(R.id.ll_goods_info)).contains("该商品正在补货中，暂时无法购买"))
        // A good that cannot be bought hides the delivery block.
        assertEquals(View.GONE, outOfStock.findViewById<View>(R.id.llDeliveryInfo).visibility)
        assertEquals(listOf("正在补货中", "（已加入2支）"), outOfStock.bottom())
        assertFalse(outOfStock.findViewById<View>(R.id.rlBottom).isEnabled)
        outOfStock.findViewById<View>(R.id.rlBottom).performClick()

        val offShelf = detail { CommodityDetailActivity.open(it, "g6") }
        assertEquals(listOf("已下架", "（已加入1桶）"), offShelf.bottom())
        assertFalse(offShelf.findViewById<View>(R.id.rlBottom).isEnabled)
        offShelf.findViewById<View>(R.id.rlBottom).performClick()
        // assertNull(shownDialog()) checks the clicks on the two disabled bars together: neither
        // click opened a sheet.
        waitUntil { true }
        assertNull(shownDialog())
    }

    @Test
    fun openedWithABannerItShowsItsFirstGoodAndClosesWhenTheBannerHasNone() {
        val banners = RetrofitManager.service.homeBannerList(1).blockingFirst().data
        val withGoods = detail { CommodityDetailActivity.open(it, banners.first { b -> b.rollPictureId == "r1" }) }
        assertEquals("雪莲清新牙膏", withGoods.findViewById<TextView>(R.id.tvTitle).text.toString())

        // A banner whose goods list is empty makes the screen toast and finish instead of loading.
        val empty = detail { CommodityDetailActivity.open(it, banners.first { b -> b.list.isEmpty() }) }
        assertTrue(empty.isFinishing)
        assertEquals("未获取到商品信息", latestToast())
    }
}
