/*
 * Drives BannerDetailActivity and BigImageActivity against a fresh MarketServer with a signed-in
 * customer and an emptied CartManager. Each test fetches a banner or brand through RetrofitManager
 * and opens the screen through openedBy, as the app's own open() does. It then waits for the
 * list's first page, lays the list out at a fixed size and reads texts, span sizes, picture
 * requests and cart badges from its rows. One test also taps a goods row's add button, sets a
 * count in the dialog and waits for that row's badge to follow.
 */
package com.zalvera.supplier.banner

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.zalvera.supplier.R
import com.zalvera.supplier.badgeNumber
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.openedBy
import com.zalvera.supplier.shownDialog
import com.zalvera.supplier.signIn
import com.zalvera.supplier.startServer
import com.zalvera.supplier.texts
import com.zalvera.supplier.ui.activity.BannerDetailActivity
import com.zalvera.supplier.ui.activity.BigImageActivity
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerGoodsListJobTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    @Before
    fun signedIn() {
        // signIn sets CommonData's customer before any screen asks for data. The cart is cleared
        // so rows left in CartManager by an earlier test don't show as badges.
        signIn(server)
        CartManager.cartList.clear()
    }


    /**
     * Blocks on page 1 of the home banners and picks the one with this id; first throws if the
     * server has no such banner.
     */
    private fun banner(id: String) = RetrofitManager.service.homeBannerList(1).blockingFirst().data.first { it.rollPictureId == id }

    /** The list once its first page is in, laid out. */
    private fun list(activity: BannerDetailActivity, rows: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.rv_recycler_view)
        waitUntil { list.adapter!!.itemCount == rows }
        // Measuring 8000 px tall gives every row of these short lists a view holder, so row(i)
        // finds it. A row outside the laid-out area would make row() fail on its !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return list
    }

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Reads the private model field of the object kept in the image view's tag, whose string the
     * tests match against the picture path; null when the view has no tag.
     */
    private fun picture(view: ImageView): Any? = view.tag?.let { request ->
        request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    private fun badge(row: View) = badgeNumber(row.findViewById(R.id.ll_badge_add))

    @Test
    fun bannerListShowsItsPictureAndGoodsTwoToARowOpensThemAndFollowsTheCart() {
        CartManager.reload(null)
        // The seeded cart holds two rows. Loading them before the screen opens is what makes the
        // fourth goods row's badge read 2 below.
        waitUntil { CartManager.cartList.size == 2 }
        val activity = openedBy(BannerDetailActivity::class.java) { BannerDetailActivity.open(it, banner("r3")) }
        assertEquals("洗护专场", texts(activity.findViewById(R.id.top_bar)).first())
        val list = list(activity, 6) // picture, g1..g4, end footer
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // The picture and the end footer take both spans and goods take one each, so goods sit two
        // to a row.
        assertEquals(listOf(2, 1, 1, 1, 1, 2), (0..5).map { spans.getSpanSize(it) })
        assertTrue(picture(list.row(0).findViewById(R.id.iv_picture)).toString().endsWith("banner/r3_detail.png"))
        assertEquals(listOf("雪莲去屑洗发水", "¥36.0", "¥32.5/瓶", "+"), texts(list.row(1)))
        assertTrue(picture(list.row(1).findViewById(R.id.iv_picture)).toString().endsWith("goods/g1_small.png"))
        assertEquals(listOf(0, 0, 0, 2), (1..4).map { badge(list.row(it)) })
        assertEquals(listOf("没有更多了"), texts(list.row(5)))

        list.row(1).performClick()
        assertEquals("g1", shadowOf(activity).nextStartedActivity.getStringExtra("IntentExtraData"))

        list.row(2).findViewById<View>(R.id.ll_badge_add).performClick()
        waitUntil { shownDialog()?.findViewById<View>(R.id.ll_loading)?.visibility == View.GONE }
        shownDialog()!!.findViewById<EditText>(R.id.etHeaderCount).setText("4")
        shownDialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
        // The badge follows only after the dialog's change reaches the cart, hence the wait.
        waitUntil { badge(list.row(2)) == 4 }
    }

    @Test
    fun brandListSearchesTheBrandsGoodsUnderItsName() {
        val brand = RetrofitManager.service.homeRecommendBrand().blockingFirst().data.first()
        val activity = openedBy(BannerDetailActivity::class.java) { BannerDetailActivity.open(it, brand) }
        assertEquals(brand.brandName, texts(activity.findViewById(R.id.top_bar)).first())
        val list = list(activity, 4) // g1, g2, g9, end footer
        assertEquals(listOf("雪莲去屑洗发水", "¥36.0", "¥32.5/瓶", "+"), texts(list.row(0)))
        assertEquals(listOf("雪莲清新牙膏", "¥10.0", "¥8.8/支", "+"), texts(list.row(2)))
        assertEquals(listOf("没有更多了"), texts(list.row(3)))
    }

    @Test
    fun bannerWithoutGoodsShowsTheEmptyState() {
        val activity = openedBy(BannerDetailActivity::class.java) { BannerDetailActivity.open(it, banner("r2")) }
        val status = activity.findViewById<ViewGroup>(R.id.multipleStatusView)
        waitUntil { status.childCount == 3 } // the list, then the loading and empty views as first shown
        assertEquals(listOf("暂无数据"), texts(status))
    }

    @Test
    fun bigPictureShowsTheBannersNameAndPicture() {
        val activity = openedBy(BigImageActivity::class.java) { BigImageActivity.open(it, banner("r2")) }
        assertEquals("品牌故事", texts(activity.findViewById(R.id.topBar)).first())
        assertTrue(picture(activity.findViewById(R.id.ivImage)).toString().endsWith("banner/r2_content.png"))
    }
}
