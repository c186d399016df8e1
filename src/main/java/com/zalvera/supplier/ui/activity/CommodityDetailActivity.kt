/*
 * Shows one product's detail screen, loading it either by goods id through
 * CommodityDetailPresenter or by a banner's rollPictureId through BannerDetailPresenter. initData
 * reads the intent extra and calls autoRefresh, whose listener picks the presenter; each success
 * callback stores mProduct and calls updateContent, which redraws the text, stock state and image
 * carousel. Both presenters and the EventBus subscription are attached in init and released in
 * onDestroy. An AddToCartSuccess event re-runs updateContent so the added-to-cart count stays
 * current, and tapping the bottom bar opens AddToCartDialog only for a product that is neither out
 * of stock nor sold out.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.GoodsType
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.color
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.eventbus.AddToCartSuccess
import com.zalvera.supplier.extension.setImage
import com.zalvera.supplier.sp
import com.zalvera.supplier.showToast
import com.zalvera.supplier.ui.dialog.AddToCartDialog
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_commodity_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommodityDetailActivity : BaseActivity(), CommodityDetailPresenter.View, BannerDetailPresenter.View {

    private var mPresenter = CommodityDetailPresenter()
    private var mBannerDetailPresenter = BannerDetailPresenter()

    private var mProduct: Product? = null

    /**
     * Assigned in initData, falling back to an empty string, before the refresh that reads it on
     * the non-banner path.
     */
    private lateinit var goodsId: String
    /**
     * Non-null only when the activity was opened through the Banner overload of open.
     */
    private var mBannerBean: Banner? = null

    /**
     * Both overloads write the same IntentExtraKey.DATA key, so an intent holds either a goods id
     * String or a Banner, never both.
     */
    companion object {
        fun open(context: Context?, goodsId: String) {
            val intent = Intent(context ?: return, CommodityDetailActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, goodsId)
            context.startActivity(intent)
        }

        fun open(context: Context?, banner: Banner) {
            val intent = Intent(context ?: return, CommodityDetailActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, banner)
            context.startActivity(intent)
        }
    }

    /**
     * Runs at construction, so the presenters hold this view and the event subscription exists
     * from then until onDestroy.
     */
    init {
        mPresenter.attachView(this)
        mBannerDetailPresenter.attachView(this)
        EventBus.getDefault().register(this)
    }

    override fun start() {
        //empty
    }

    override fun onDestroy() {
        mPresenter.detachView()
        mBannerDetailPresenter.detachView()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initData() {
        // Because both overloads share one key, the String read yields "" when a Banner was
        // stored, and the cast below yields null when a String was stored.
        goodsId = intent.getStringExtra(IntentExtraKey.DATA) ?: ""
        mBannerBean = intent.getSerializableExtra(IntentExtraKey.DATA) as? Banner

        // The request itself is made by the refresh listener set in initView.
        mRefreshLayout.autoRefresh()
    }

    override fun initView() {
        btnBack.setOnClickListener { finish() }

        ImmersionBar.with(this).apply {
            transparentStatusBar()
            init()
        }

        mRefreshLayout.setOnRefreshListener {
            // The banner path wins whenever a banner with a rollPictureId was passed; otherwise
            // the goods id is used, which may be "".
            if (mBannerBean?.rollPictureId != null) {
                mBannerDetailPresenter.requestGoodsListByBanner(mBannerBean?.rollPictureId!!)
            }
            else {
                mPresenter.requestGoodsDetail(goodsId)
            }
        }

        // Guards the same states that disable rlBottom in updateContent; taps do nothing while
        // mProduct is still null.
        rlBottom.setOnClickListener {
            mProduct?.let {
                if (it.isOutOfStock() || it.isSoldOut()) {
                    return@let
                }

                AddToCartDialog.create(it).show(supportFragmentManager, AddToCartDialog::class.simpleName)
            }
        }

        // Hidden until updateContent shows it for a product that is out of stock or sold out.
        tvMarked.visibility = View.GONE

        setupBanner()
        // While mProduct is null this draws nothing; the success callbacks call it again after
        // loading.
        updateContent()
    }

    override fun layoutId(): Int {
        return R.layout.activity_commodity_detail
    }

    private fun setupBanner() {
        mBanner.setAdapter { _, itemView, model, _ ->
            (itemView as? ImageView)?.let {
                it.scaleType = ImageView.ScaleType.CENTER_CROP
                it.setImage(this, model as? String)
            }
        }

        // Positions line up with typeList because the carousel data is typeList mapped to bigPhoto
        // in updateContent.
        mBanner.setDelegate { _, itemView, _, position ->
            mProduct?.let {
                val list = ArrayList<GoodsType>().apply { addAll(it.typeList) }
                ImagePreviewActivity.open(this, list, position, itemView)
            }
        }
    }

    /**
     * Example: price 12.5f and unit "/箱" give "¥12.5/箱"; a whole price such as 3f gives "¥3.0"
     * plus the unit, since Float.toString keeps ".0".
     */
    private fun setupPriceSpannable(price: Float, unit: String) {
        val priceText = "¥${price.toString().split(".").firstOrNull() ?: ""}.${price.toString().split(".").lastOrNull() ?: ""}$unit"
        val priceSpan = SpannableStringBuilder(priceText).apply {
            val redColor = ForegroundColorSpan(this@CommodityDetailActivity.color(R.color.red)) //字体颜色
            val grayColor = ForegroundColorSpan(this@CommodityDetailActivity.color(R.color.text_3)) //字体颜色
            val size = AbsoluteSizeSpan(18.sp)  //字体大小
            val bigSize = AbsoluteSizeSpan(29.sp)  //字体大小
            // For "¥12.5/箱": red over 0..5 and gray over the unit; "¥" at 18sp, "12." (indices
            // 1..4) at 29sp, then "5/箱" at 18sp.
            setSpan(redColor, 0, priceText.length - unit.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(grayColor, priceText.length - unit.length, priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(size, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(bigSize, 1, "¥${price.toString().split(".").firstOrNull() ?: ""}.".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(18.sp), "¥${price.toString().split(".").firstOrNull() ?: ""}.".length, priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        tvPrice.text = priceSpan
    }

    private fun updateContent() {
        mProduct?.let {
            tvTitle.text = it.goodsName
            setupPriceSpannable(it.salePrice, "/${it.goodsUnit}")
            tvStandards.text = it.packNum
            // Minimum order amount truncated to an integer; shows 0 when no delivery info is set.
            tvShippingCondition.text = "满${CommonData.deliveryInfo?.money?.toInt() ?: 0}元起送"
            tvShippingInfo.text = "${CommonData.deliveryInfo?.areaName}发货，最快1日内送到"

            tvInfo1.text = "品牌：${it.brandName}"
            tvInfo2.text = "规格：${it.goodsSpecs}"
            tvInfo3.text = "保质期：${it.goodsGuarantee}"
            tvInfo4.text = "产地：${it.goodsArea}"

            tvMarked.text = "该商品正在补货中，暂时无法购买"
            // Hidden first so it stays hidden when CartManager has no entry for this product; it
            // is shown only when the stored count is above zero.
            tvAddedCount.visibility = View.GONE

            CartManager.contain(it.goodsId)?.let { goods ->
                tvAddedCount.text = "（已加入${goods.goodsNum}${mProduct?.goodsUnit}）"
                tvAddedCount.visibility = if (goods.goodsNum > 0) View.VISIBLE else View.GONE
            }

            // Out of stock is checked before sold out, so a product in both states shows the
            // restocking text.
            if (it.isOutOfStock()) { //是否缺货
                tvMarked.visibility = View.VISIBLE
                rlBottom.isEnabled = false
                tvBottomTitle.text = "正在补货中"
            }
            else if (it.isSoldOut()) {
                tvMarked.visibility = View.VISIBLE
                rlBottom.isEnabled = false
                tvBottomTitle.text = "已下架"
            }
            else {
                tvMarked.visibility = View.GONE
                rlBottom.isEnabled = true
                tvBottomTitle.text = "加入进货单"
            }

            // Each type's bigPhoto becomes one carousel image, index-aligned with typeList for the
            // preview delegate.
            mBanner.setData(it.typeList.map { type -> type.bigPhoto }, null)

            // The info and bottom sections become visible only once a product has been drawn.
            ll_goods_info.visibility = View.VISIBLE
            ll_bottom.visibility = View.VISIBLE
        }
    }

    /**
     * Goods-id path; stops the refresh indicator, and the delivery section is shown only when
     * CommonData.deliveryInfo is set.
     */
    override fun loadGoodsDetailSuccess(data: Product) {
        mRefreshLayout.finishRefresh()
        mProduct = data

        llDeliveryInfo.visibility = if (CommonData.deliveryInfo != null) View.VISIBLE else View.GONE
        updateContent()
    }

    /**
     * Banner path; only the first product is used, and an empty list shows a toast and closes the
     * screen.
     */
    override fun loadDataSuccess(data: ArrayList<Product>) {
        mRefreshLayout.finishRefresh()
        data.firstOrNull()?.let {
            mProduct = it
            llDeliveryInfo.visibility = if (CommonData.deliveryInfo == null) View.GONE else View.VISIBLE
            updateContent()
        } ?: let {
            showToast("未获取到商品信息")
            finish()
        }
    }

    override fun showLoading() {
        //empty
    }

    override fun dismissLoading() {
        //empty
    }

    /**
     * Delivered on the main thread because updateContent touches views; the redraw re-reads the
     * cart count from CartManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddToCartSuccess) {
        updateContent()
    }
}
