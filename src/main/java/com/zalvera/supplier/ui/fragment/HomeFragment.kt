/*
 * Builds a two-column product home screen from a grid of fixed section rows followed by a growing
 * list of product rows, and forwards taps to detail, search, scan, cart and add-to-cart screens.
 * On setup it fills the adapter from CacheHome, then starts a refresh whose presenter callbacks
 * put new banner, category, brand and product data into both the adapter and CacheHome. Every full
 * rebuild starts from basicDataTemplate, which reads the adapter's current section data, so
 * section data must be set before products arrive. Refresh and load-more are kept from running
 * together by switching each off while the other is in progress.
 */
package com.zalvera.supplier.ui.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.R
import com.zalvera.supplier.base.BaseFragment
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.CartGoods
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.bean.RecommendBrand
import com.zalvera.supplier.component.CustomLoadMoreView
import com.zalvera.supplier.component.HighlightedImageView
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.eventbus.AddToCartSuccess
import com.zalvera.supplier.ui.activity.BannerDetailActivity
import com.zalvera.supplier.ui.activity.CartActivity
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.activity.ScannerActivity
import com.zalvera.supplier.ui.activity.SearchActivity
import com.zalvera.supplier.ui.adapter.HomeAdapter
import com.zalvera.supplier.ui.adapter.MultipleItem
import com.zalvera.supplier.ui.dialog.AddToCartDialog
import com.zalvera.supplier.ui.other.HandpickRecommendItemDecoration
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(),  HomeFragmentPresenter.View {

    companion object {
        /**
         * The title argument is not read, and the bundle is left empty.
         */
        fun getInstance(title: String): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Attached in init, so it already has this view before any lifecycle call; detached in
     * onDestroy.
     */
    private var mPresenter: HomeFragmentPresenter = HomeFragmentPresenter()
    private lateinit var mAdapter: HomeAdapter
    /**
     * The rows behind the adapter. The span lookup and both click listeners index it by adapter
     * position, so it is cleared and refilled in place and must match what the adapter shows.
     */
    private var mData = ArrayList<MultipleItem>()

    init {
        mPresenter.attachView(this)
    }

    /**
     * Undoes the presenter attach and the EventBus register from initView, so no callbacks reach a
     * destroyed fragment.
     */
    override fun onDestroy() {
        mPresenter.detachView()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this).barColor(R.color.deep_blue).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun lazyLoad() {

    }

    override fun initView() {
        EventBus.getDefault().register(this)

        mLayoutStatusView = requireView().findViewById(R.id.multipleStatusView)

        requireView().findViewById<HighlightedImageView>(R.id.iv_scan)?.setOnClickListener {
            ScannerActivity.open(context)
        }
        requireView().findViewById<HighlightedImageView>(R.id.iv_cart)?.setOnClickListener {
            CartActivity.open(context)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_search)?.setOnClickListener {
            SearchActivity.open(context)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.addItemDecoration(HandpickRecommendItemDecoration(context))

        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.setOnRefreshListener {
            // Paging is switched off so that a load-more page cannot be appended while the first
            // page is being replaced.
            mAdapter.setEnableLoadMore(false)
            mPresenter.loadHomeData()
        }

        // Must run before basicDataTemplate, which reads the lateinit mAdapter.
        initAdapter()

        val data = basicDataTemplate()
        mData.clear()
        mData.addAll(data)

        // Shows cached content at once, before the refresh below replaces it.
        loadCacheData()
        // Triggers the refresh listener above, so loadHomeData runs through the same path as a
        // manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.autoRefresh()

        mPresenter.requestDeliveryInfo()

        CartManager.reload(object : CartManager.CartManagerCallback {
            override fun success(data: ArrayList<CartGoods>) {
                // Redraws every row once the cart contents have been reloaded; a failure is
                // ignored.
                mAdapter.notifyDataSetChanged()
            }

            override fun failure(errorMsg: String, errorCode: Int) {
            }
        })
    }

    private fun initAdapter() {
        mAdapter = HomeAdapter(context, mData)
        // The width of each row in the two-column grid comes from that row's own spanSize.
        mAdapter.setSpanSizeLookup { gridLayoutManager, position ->
            return@setSpanSizeLookup mData[position].spanSize
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter
        // Only event banner and product rows react to a tap; every other row type falls through
        // the when.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            when (mData[position].itemType) {
                // event banner
                MultipleItem.ACTIVITY_BANNER -> {
                    val eventBanner = mAdapter.eventBanner
                    if (eventBanner != null) {
                        BannerDetailActivity.open(context, eventBanner)
                    }
                }
                // product
                MultipleItem.HANDPICK_RECOMMEND -> {
                    val product = mData[position].product
                    if (product != null) {
                        CommodityDetailActivity.open(context, product.goodsId)
                    }
                }
            }
        }

        // Any child view tap on a product row opens the add-to-cart dialog for that product; rows
        // without a product do nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val product = mData[position].product
            if (product != null) {
                AddToCartDialog.create(product).show(fragmentManager, HomeFragment::class.java.simpleName)
            }
        }
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        // Stays off until loadRecommendGoodsSuccess receives a full first page.
        mAdapter.setEnableLoadMore(false)
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Turns refresh off while the next page loads. It is turned back on in
            // loadMoreSuccess, or in showError when the page fails.
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = false
            mPresenter.loadMore()
        }, requireView().findViewById(R.id.mRecyclerView))
    }

    // Item types: 1 banner, 2 category, 3 event banner, 4 brands, 6 section title
    private fun basicDataTemplate(): ArrayList<MultipleItem> {
        val data = ArrayList<MultipleItem>()
        // Optional sections are added only when the adapter holds their data. For example, with no
        // banners, no event banner and some brands, the list is category, brand header, brands,
        // picks header: four rows.
        if (mAdapter.bannerList.isNotEmpty()) {
            data.add(MultipleItem(MultipleItem.BANNER, MultipleItem.ROW_SPAN_SIZE))
        }
        data.add(MultipleItem(MultipleItem.CATEGORY_BUTTON, MultipleItem.ROW_SPAN_SIZE))
        if (hasEventBanner()) {
            data.add(MultipleItem(MultipleItem.ACTIVITY_BANNER, MultipleItem.ROW_SPAN_SIZE))
        }
        if (mAdapter.brandList.isNotEmpty()) {
            data.add(MultipleItem(MultipleItem.HEADER, MultipleItem.ROW_SPAN_SIZE, "品牌推荐"))
            data.add(MultipleItem(MultipleItem.BRAND_RECOMMEND, MultipleItem.ROW_SPAN_SIZE))
        }
        data.add(MultipleItem(MultipleItem.HEADER, MultipleItem.ROW_SPAN_SIZE, "精选推荐"))

        return data
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        super.showError(errorMsg, errorCode)
        // Ends the refresh spinner so a failed load does not leave it running, and gives
        // pull-to-refresh back in place of a failed page's load-more footer.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = true
        mAdapter.setEnableLoadMore(false)
    }

    private fun hasEventBanner(): Boolean {
        return mAdapter.eventBanner != null
    }

    /**
     * Type 1 fills the carousel. Type 2 shows only the first entry as the event banner but caches
     * the whole list. Other types are ignored. mData is not rebuilt here, so a section row appears
     * or disappears only the next time basicDataTemplate runs.
     */
    override fun loadBannerListSuccess(type: Int, data: ArrayList<Banner>) {
        when (type) {
            1 -> {
                mAdapter.bannerList = data
                CacheHome.bannerList = data
            }
            2 -> {
                if (data.isNotEmpty()) {
                    mAdapter.eventBanner = data.firstOrNull()
                    CacheHome.eventBannerList = data
                } else {
                    mAdapter.eventBanner = null
                    CacheHome.eventBannerList = data
                }
            }
        }
    }

    override fun loadGoodsClassifySuccess(data: ArrayList<GoodsClassify>) {
        val list = ArrayList<GoodsClassify>()
        // Keeps at most the first ten categories; with 14 received, indices 0 to 9 are kept.
        if (data.size > 10) {
            list.addAll(data.subList(0, 10))
        } else {
            list.addAll(data)
        }
        // The adapter and the cache hold the same trimmed list.
        mAdapter.goodsClassifyList = list
        CacheHome.goodsClassifyList = list
    }

    override fun loadBrandListSuccess(data: ArrayList<RecommendBrand>) {
        mAdapter.brandList = data
        CacheHome.brandList = data
    }

    override fun loadRecommendGoodsSuccess(data: ArrayList<Product>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.finishRefresh()

        // A page shorter than REQUEST_PAGE_SIZE means there is nothing more to fetch, so the end
        // footer is shown in place of enabling paging.
        if (data.size < REQUEST_PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.setEnableLoadMore(true)
        }

        // A refresh replaces everything: section rows are rebuilt from the latest section data,
        // and the earlier products, including any appended pages, are dropped.
        val basicData = basicDataTemplate()
        mData.clear()
        mData.addAll(basicData)

        for (product in data) {
            mData.add(MultipleItem(MultipleItem.HANDPICK_RECOMMEND, MultipleItem.HANDPICK_SPAN_SIZE, product))
        }
        mAdapter.notifyDataSetChanged()
        // Only this first page is cached; pages appended in loadMoreSuccess are not.
        CacheHome.goodsList = data
    }

    /**
     * Appends one page after the existing rows without rebuilding the section rows.
     */
    override fun loadMoreSuccess(data: ArrayList<Product>) {
        if (data.size < REQUEST_PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = true

        for (product in data) {
            mData.add(MultipleItem(MultipleItem.HANDPICK_RECOMMEND, MultipleItem.HANDPICK_SPAN_SIZE, product))
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun loadCacheData() {
        // Runs before any CacheHome list is read below.
        CacheHome.prepare()
        mAdapter.bannerList = CacheHome.bannerList
        // An empty cached list gives no event banner, the same result as an empty type 2 response.
        mAdapter.eventBanner = CacheHome.eventBannerList.firstOrNull()
        mAdapter.goodsClassifyList = CacheHome.goodsClassifyList
        mAdapter.brandList = CacheHome.brandList

        val basicData = basicDataTemplate()
        mData.clear()
        mData.addAll(basicData)

        for (product in CacheHome.goodsList) {
            mData.add(MultipleItem(MultipleItem.HANDPICK_RECOMMEND, MultipleItem.HANDPICK_SPAN_SIZE, product))
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Runs on the main thread, so the redraw after an item is added to the cart is done on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddToCartSuccess) {
        mAdapter.notifyDataSetChanged()
    }
}
