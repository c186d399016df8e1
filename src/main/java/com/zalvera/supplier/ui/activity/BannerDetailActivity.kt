/*
 * Lists the products of either a banner or a brand in a two-column grid that pages as the user
 * scrolls. open puts a type tag and the serializable banner or brand into the intent, and initData
 * reads them back. setupRecyclerView builds the adapter and asks the presenter for the first page.
 * The presenter answers through loadDataSuccess, which appends the page to mGoodsList and rebuilds
 * mData. The adapter, the span lookup and both click listeners all index mData by position, and an
 * AddToCartSuccess event rebinds the rows so cart badges update.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.bean.RecommendBrand
import com.zalvera.supplier.component.CustomLoadMoreView
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.eventbus.AddToCartSuccess
import com.zalvera.supplier.ui.adapter.MultipleItem
import com.zalvera.supplier.ui.dialog.AddToCartDialog
import com.zalvera.supplier.ui.other.BannerDetailItemDecoration
import kotlinx.android.synthetic.main.activity_banner_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BannerDetailActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener,
    BannerDetailPresenter.View {

    /**
     * Attached in init and detached in onDestroy, so the view callbacks only reach a live
     * activity.
     */
    private val mPresenter = BannerDetailPresenter()

    /**
     * Either "Banner" or "Brand". It picks which of bannerDetail and brand is used, which
     * presenter request runs, and which product fields supply the price and image.
     */
    private var mType = "Banner"

    private var bannerDetail: Banner? = null
    private var brand: RecommendBrand? = null

    /**
     * Assigned in setupRecyclerView, and setData, requestData, loadDataSuccess and onMessageEvent
     * all use it.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultipleItem, SuperViewHolder>
    /**
     * Rows the adapter shows: item type 0 is the banner picture header and type 1 is a product.
     */
    private var mData: ArrayList<MultipleItem> = ArrayList()
    /**
     * Gathers every page received so far, and setData rebuilds mData from it in full.
     */
    private val mGoodsList: ArrayList<Product> = ArrayList()

    companion object {
        // The "Banner" tag must match the strings checked in initData, requestData and convert.
        fun open(context: Context?, bannerDetail: Banner) {
            val intent = Intent(context ?: return, BannerDetailActivity::class.java)
            intent.putExtra(IntentExtraKey.TYPE, "Banner")
            intent.putExtra(IntentExtraKey.DATA, bannerDetail)
            context.startActivity(intent)
        }

        fun open(context: Context?, brand: RecommendBrand) {
            val intent = Intent(context ?: return, BannerDetailActivity::class.java)
            intent.putExtra(IntentExtraKey.TYPE, "Brand")
            intent.putExtra(IntentExtraKey.DATA, brand)
            context.startActivity(intent)
        }
    }

    /**
     * Runs when the activity is constructed, so the presenter is attached and the EventBus
     * subscription exists before any view or data work.
     */
    init {
        mPresenter.attachView(this)

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun layoutId(): Int = R.layout.activity_banner_detail

    override fun initData() {
        mType = intent.getStringExtra(IntentExtraKey.TYPE)
        // "as?" leaves the field null when the extra has another class, and requestData then sends
        // no request.
        when (mType) {
            "Banner" -> bannerDetail = intent.getSerializableExtra(IntentExtraKey.DATA) as? Banner
            "Brand" -> brand = intent.getSerializableExtra(IntentExtraKey.DATA) as? RecommendBrand
        }
        // The adapter keeps the list instance it was built with, so this reassignment has to
        // happen before setupRecyclerView.
        mData = ArrayList()
    }

    /**
     * Rebuilds all rows. For example, a banner with a photo and 3 loaded goods gives 4 rows, with
     * the header at position 0 and the products at positions 1 to 3.
     */
    private fun setData() {
        mData.clear()
        if (mType == "Banner") {
            bannerDetail?.let {
                // A brand screen never gets the header row.
                if (it.rollPicturePhoto.isNotEmpty()) {
                    mData.add(MultipleItem(0, MultipleItem.ROW_SPAN_SIZE))
                }

            }
        }

        // map is used only for its side effect, and the list it returns is discarded.
        mGoodsList.map { mData.add(MultipleItem(1, MultipleItem.HANDPICK_SPAN_SIZE, it)) }
        mAdapter.notifyDataSetChanged()
    }

    override fun initView() {

        mLayoutStatusView = findViewById(R.id.multipleStatusView)
        mLayoutStatusView?.showContent()

        setupRecyclerView()

        // Falls back to the brand name when the screen was opened for a brand.
        top_bar.setTitleText(bannerDetail?.rollPictureName ?: brand?.brandName ?: "")
    }

    private fun setupRecyclerView() {

        // Two columns; each row's spanSize decides whether it fills one column or both.
        val gridLayoutManager = GridLayoutManager(this, 2)
        rv_recycler_view.layoutManager = gridLayoutManager

        rv_recycler_view.addItemDecoration(BannerDetailItemDecoration(this))

        mAdapter =
            object : BaseMultiItemQuickAdapter<MultipleItem, SuperViewHolder>(mData) {

                init {
                    addItemType(0, R.layout.item_banner_detail_picture)
                    addItemType(1, R.layout.home_item_handpick_recommend)
                }

                override fun convert(helper: SuperViewHolder, data: MultipleItem) {
                    when (data.itemType) {
                        0 -> {
                            // Prefers the detail photo and falls back to the banner's own photo
                            // when it is null.
                            val headerImg = bannerDetail?.rollPicturePhotoDetail
                                ?: bannerDetail?.rollPicturePhoto
                            helper.setImage(R.id.iv_picture, headerImg)
                        }

                        else -> {
                            val goods = data.product
                            goods?.run {
                                // When the product is not in the cart this is null, so a null
                                // count goes to setBadgeNumber.
                                val addCart = CartManager.contain(this.goodsId)
                                // For banner products, tv_old_price is set again below from
                                // goodsOldSalePrice, replacing this value.
                                helper.setBadgeNumber(R.id.ll_badge_add, addCart?.goodsNum)
                                    .setOriginalPrice(R.id.tv_old_price, this.oldSalePrice)
                                    .setText(R.id.tv_description, this.goodsName)
                                    .addOnClickListener(R.id.ll_badge_add)
                            }

                            // Banner and brand products carry price, old price and image in
                            // differently named fields.
                            when (mType) {
                                "Banner" -> {
                                    goods?.let {
                                        helper.setPrice(R.id.tv_price, it.goodsSalePrice, "/${it.goodsUnit}")
                                            .setOriginalPrice(R.id.tv_old_price, it.goodsOldSalePrice)
                                            .setImage(R.id.iv_picture, it.goodsSmallPhoto)
                                    }
                                }
                                "Brand" -> {
                                    goods?.let {
                                        helper.setPrice(R.id.tv_price, it.salePrice, "/${it.goodsUnit}")
                                            .setOriginalPrice(R.id.tv_old_price, it.oldSalePrice)
                                            .setImage(R.id.iv_picture, it.smallPhoto)
                                    }
                                }
                            }
                        }
                    }
                }
            }

        mAdapter.setSpanSizeLookup(object : BaseQuickAdapter.SpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, position: Int): Int {
                // Looks up the span size by adapter position in mData, so mData must stay in step
                // with the adapter's rows.
                return mData[position].spanSize
            }
        })

        //商品详情
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                mData[position].product?.let {
                    // Only product rows carry a product, so tapping the header row does nothing.
                    CommodityDetailActivity.open(this@BannerDetailActivity, it.goodsId)
                }
            }

        //加入购物车
        mAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                mData[position].product?.let {
                    // Fires for the ll_badge_add child that convert registers as clickable.
                    AddToCartDialog.create(it).show(
                        supportFragmentManager,
                        BannerDetailActivity::class.java.simpleName
                    )
                }
            }

        rv_recycler_view.adapter = mAdapter
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, rv_recycler_view)

        // The first request goes out only after the adapter is attached, because loadDataSuccess
        // uses it.
        requestData()
    }

    private fun requestData() {

        // Stops scrolling from triggering onLoadMoreRequested while the first page is still
        // loading; loadDataSuccess turns it back on.
        mAdapter.setEnableLoadMore(false)

        when (mType) {
            "Banner" -> {
                bannerDetail?.let { mPresenter.requestGoodsListByBanner(it.rollPictureId) }
            }
            "Brand" -> {
                brand?.let { mPresenter.requestGoodsListByBrand(it.brandId) }
            }
        }
    }


    /**
     * Called by the adapter when the list nears its end. It uses the same id as requestData, but
     * the presenter's load-more method.
     */
    override fun onLoadMoreRequested() {
        when (mType) {
            "Banner" -> bannerDetail?.let { mPresenter.loadMoreGoodsListByBanner(it.rollPictureId) }
            "Brand" -> brand?.let { mPresenter.loadMoreGoodsListByBrand(it.brandId) }
        }
    }

    /**
     * A page shorter than REQUEST_PAGE_SIZE ends paging, while a full page leaves room for another
     * load.
     */
    override fun loadDataSuccess(data: ArrayList<Product>) {

        mAdapter.setEnableLoadMore(true)
        if (data.size < REQUEST_PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }

        // Pages are appended, so mGoodsList grows with each load and setData redraws every row.
        mGoodsList.addAll(data)
        setData()
        // The empty state appears only when no page has returned any product.
        if (mGoodsList.isEmpty()) {
            multipleStatusView.showEmpty()
        } else {
            multipleStatusView.showContent()
        }
    }

    /**
     * Rebinds every row so each badge reads the current count from CartManager again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddToCartSuccess) {
        mAdapter.notifyDataSetChanged()
    }


    override fun start() {

    }
}
