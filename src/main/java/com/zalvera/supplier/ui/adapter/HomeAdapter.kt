/*
 * Builds the home screen list from typed `MultipleItem` rows, each bound by `convert` to the
 * layout registered for its type. Banner, category and brand rows are not filled from the item
 * itself but from the adapter's `bannerList`, `goodsClassifyList` and `brandList`, so those lists
 * must be set before the rows are bound. Nested rows get fresh RecyclerView adapters on every
 * bind. Taps lead to detail activities or, for categories, to a `ChangeTabEvent` on the default
 * EventBus. Product rows read the cart through `CartManager` to show how many of that product are
 * in it.
 */
package com.zalvera.supplier.ui.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.bean.RecommendBrand
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.extension.setImage
import com.zalvera.supplier.ui.activity.BannerDetailActivity
import com.zalvera.supplier.ui.activity.BigImageActivity
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.other.BrandRecommendItemDecoration
import org.greenrobot.eventbus.EventBus

class HomeAdapter(private var context: Context?, data: ArrayList<MultipleItem>) : BaseMultiItemQuickAdapter<MultipleItem, SuperViewHolder>(data) {

    /**
     * Image source for the `ACTIVITY_BANNER` row; while it is null, that row's image is not set.
     */
    var eventBanner: Banner? = null

    /**
     * 广告视图
     */
    private var mBanner: BGABanner? = null

    /**
     * 轮播图
     */
    var bannerList = ArrayList<Banner>()
    /**
     * 商品分类
     */
    var goodsClassifyList = ArrayList<GoodsClassify>()
    /**
     * 品牌推荐
     */
    var brandList = ArrayList<RecommendBrand>()

    init {
        //add 多类别的item类型布局
        addItemType(MultipleItem.BANNER, R.layout.home_item_banner)
        addItemType(MultipleItem.CATEGORY_BUTTON, R.layout.home_item_button_view_pager)
        addItemType(MultipleItem.ACTIVITY_BANNER, R.layout.home_item_activity_banner)
        addItemType(MultipleItem.BRAND_RECOMMEND, R.layout.home_item_brand_recommend)
        addItemType(MultipleItem.HANDPICK_RECOMMEND, R.layout.home_item_handpick_recommend)
        addItemType(MultipleItem.HEADER, R.layout.home_item_section_header)
    }

    /**
     * Returns `SuperViewHolder` so `convert` can chain its `setImage`, `setBadgeNumber`,
     * `setPrice` and `setOriginalPrice` helpers.
     */
    override fun createBaseViewHolder(view: View): SuperViewHolder {
        return SuperViewHolder(view)
    }

    override fun convert(helper: SuperViewHolder, item: MultipleItem) {
        // Dispatches on the view type registered in `init`; any other type is bound like a banner.
        when (helper.itemViewType) {
            MultipleItem.BANNER -> {
                val banner = helper.getView<BGABanner?>(R.id.banner)
                setBanner(banner)
            }
            MultipleItem.CATEGORY_BUTTON -> {
                val recycleView = helper.getView<RecyclerView?>(R.id.recycler_view)
                setCategoryButtons(recycleView)
            }
            MultipleItem.ACTIVITY_BANNER -> eventBanner?.let {
                helper.setImage(R.id.iv_picture, it.rollPicturePhoto)
            }
            MultipleItem.BRAND_RECOMMEND -> {
                val recycleView = helper.getView<RecyclerView?>(R.id.recycler_view)
                setBrandRecommend(recycleView)
            }
            MultipleItem.HANDPICK_RECOMMEND -> {
                val product = item.product
                // The badge shows `CartManager`'s `goodsNum` for this `goodsId`, or null when the
                // product is not in the cart. The price gets a per-unit suffix, e.g. unit "kg"
                // gives "/kg". Taps on the add button reach the adapter's child click listener.
                product?.let {
                    helper.setImage(R.id.iv_picture, product.goodsSmallPhoto)
                        .setBadgeNumber(R.id.ll_badge_add, CartManager.contain(product.goodsId)?.goodsNum)
                        .setPrice(R.id.tv_price, product.goodsSalePrice, "/${product.goodsUnit}")
                        .setOriginalPrice(R.id.tv_old_price, product.goodsOldSalePrice)
                        .setText(R.id.tv_name, product.goodsName)
                        .addOnClickListener(R.id.ll_badge_add)
                }
            }
            MultipleItem.HEADER -> helper.setText(R.id.tv_name, item.content)
            else -> {
                val banner = helper.getView<BGABanner?>(R.id.banner)
                setBanner(banner)
            }
        }
    }

    private fun setBanner(banner: BGABanner?) {
        banner?.let {
            // Keeps the most recently bound banner view.
            mBanner = banner
            val list = bannerList.map { it.rollPicturePhoto }
            // Autoplay only when there are at least two images.
            mBanner?.setAutoPlayAble(list.size > 1)
            mBanner?.setAdapter(BGABanner.Adapter<View, Any> { _, view, model, _ ->
                val imageView = view as? ImageView
                val url = model as? String
                imageView?.setImage(banner.context, url)
            })

            mBanner?.setData(list, null)
            // `position` indexes `bannerList` at click time and matches `list` because `list` was
            // mapped from it in order. Type 0 opens the first linked product (nothing if
            // `item.list` is empty), 1 the big image view, and 2 the banner detail. Other types do
            // nothing.
            mBanner?.setDelegate(BGABanner.Delegate<View, Any> { _, _, _, position ->
                val item = bannerList[position]
                when (item.rollPictureType) {
                    0 -> {
                        item.list.firstOrNull()?.let {
                            CommodityDetailActivity.open(banner.context, it.goodsId)
                        }
                    }
                    1 -> BigImageActivity.open(banner.context, item)
                    2 -> BannerDetailActivity.open(banner.context, item)
                }
            })
        }
    }

    private fun setCategoryButtons(recycleView: RecyclerView?) {
        recycleView?.let {
            val adapter = HomeCategoryButtonsAdapter(R.layout.home_item_category_button, goodsClassifyList)
            // Five category buttons per grid row.
            recycleView.layoutManager = GridLayoutManager(context, 5)
            recycleView.adapter = adapter

            // `position` indexes `goodsClassifyList`, the same list the buttons adapter was given.
            adapter.setOnItemClickListener { _, _, position ->
                EventBus.getDefault().post(ChangeTabEvent(1, goodsClassifyList[position]))
            }
        }
    }

    private fun setBrandRecommend(recycleView: RecyclerView?) {
        //前四个中偶数位为大图，其后奇数位为大图
        val data = ArrayList<MultipleItem>()
        // Example for six brands: indices 0 to 3 give big, small, big, small; index 4 gives small
        // and index 5 gives big.
        brandList.forEachIndexed { index, item ->
            if (index < 4) {
                if (index % 2 == 0) {
                    data.add(MultipleItem(MultipleItem.BRAND_RECOMMEND_BIG, 1, item))
                } else {
                    data.add(MultipleItem(MultipleItem.BRAND_RECOMMEND_SMALL, 1, item))
                }
            } else {
                if (index % 2 == 0) {
                    data.add(MultipleItem(MultipleItem.BRAND_RECOMMEND_SMALL, 1, item))
                } else {
                    data.add(MultipleItem(MultipleItem.BRAND_RECOMMEND_BIG, 1, item))
                }
            }
        }
        val adapter = HomeBrandRecommendAdapter(data)
        // `data` is the list the adapter was built on, so the clicked position finds the tile's
        // brand, which opens in `BannerDetailActivity`.
        adapter.setOnItemClickListener { _, _, position ->
            val item = data[position].brand
            item?.let {
                BannerDetailActivity.open(context, item)
            }
        }
        // Four spans across, laid out vertically.
        val layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        // With a null `recycleView`, the adapter built above is never attached.
        recycleView?.let {
            val count = it.itemDecorationCount
            for (i in 0 until count) {
                recycleView.removeItemDecorationAt(i)
            }
            it.addItemDecoration(BrandRecommendItemDecoration(context))

            recycleView.layoutManager = layoutManager
            recycleView.adapter = adapter
        }
    }
}
