/*
 * Drives a catalogue screen with three linked levels: top-level category tabs, a list of secondary
 * categories for the chosen tab, and a paged product list for the chosen secondary category,
 * optionally narrowed by brand. Control runs through presenter callbacks in a chain. initView asks
 * for the first-level list, and getFirstClassifyListSuccess builds the tabs and asks for
 * secondaries. getSecondaryClassifyListSuccess selects the first entry and requests goods, and
 * getGoodsListSuccess appends them. The selection fields are shared by every step, and each change
 * of tab, category or brand clears the goods and resets the page before requesting again.
 */
package com.zalvera.supplier.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v4.view.PagerAdapter
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalvera.supplier.R
import com.zalvera.supplier.base.BaseFragment
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.Brand
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.component.TextImageView
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.color
import com.zalvera.supplier.eventbus.AddToCartSuccess
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.activity.ScannerActivity
import com.zalvera.supplier.ui.activity.SearchActivity
import com.zalvera.supplier.ui.dialog.AddToCartDialog
import com.zalvera.supplier.ui.dialog.BrandFilterDialog
import com.flyco.tablayout.listener.OnTabSelectListener

import kotlinx.android.synthetic.main.fragment_category.*
import kotlinx.android.synthetic.main.fragment_category.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoryFragment : BaseFragment(), CategoryPresenter.View {

    companion object {
        fun getInstance(title: String) =
                CategoryFragment().apply {
                    arguments = Bundle()
                }
    }

    /**
     * Attached as soon as the fragment object is built, so presenter callbacks can arrive once a
     * request is made; detached in onDestroy.
     */
    private val mPresenter = CategoryPresenter().apply { this.attachView(this@CategoryFragment) }

    /**
     * Null means no brand filter; the value is passed unchanged to the goods request.
     */
    private var currentBrand: Brand? = null
    /**
     * Set by ChangeTabEvent and matched against tab titles by classifyName, not by id, when the
     * first-level list arrives.
     */
    var needSelectedTab: GoodsClassify? = null
    /**
     * The selected secondary category; convert compares its classifyId to highlight a row, and
     * requestGoodsList shows the empty view while it is null.
     */
    private var currentCategory: GoodsClassify? = null
    private var currentTabIndex = 0
    private val currentTab: GoodsClassify?
        get() {
            // currentTabIndex is reset to 0 or a matched index whenever mTabTitles is replaced;
            // with no titles there is no tab.
            return mTabTitles.getOrNull(currentTabIndex)
        }
    /**
     * Reset to 0 by clearGoodsList and raised only when a goods response reports more data;
     * load-more requests currentPage + 1.
     */
    internal var currentPage = 0

    private var mTabTitles = ArrayList<GoodsClassify>()
    private val mSecondaryClassifyList = ArrayList<GoodsClassify>()
    internal var mBrandList = ArrayList<Brand>()
    private val mGoodsList = ArrayList<Product>()

    private lateinit var mSecondaryClassifyAdapter: BaseQuickAdapter<GoodsClassify, BaseViewHolder>
    private lateinit var mGoodsAdapter: BaseQuickAdapter<Product, SuperViewHolder>

    /**
     * Keeps the brand field and the filter button label in step; null restores the fixed default
     * label.
     */
    internal fun setCurrentBrand(value: Brand?) {
        currentBrand = value
        if (currentBrand != null) {
            view?.btnCommodityFilter?.text = currentBrand!!.brandName
        } else {
            view?.btnCommodityFilter?.text = "品牌筛选"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_category
    }

    override fun lazyLoad() {}

    /**
     * Unregisters the EventBus subscription made in initView before the presenter is detached.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
        super.onDestroy()
    }

    fun showTopBarBackButton() {
        view!!.ibBack.visibility = View.VISIBLE
        view!!.ibBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        })
    }

    /**
     * The adapters are created before getFirstClassifyList is called, because the presenter
     * callbacks use the lateinit adapters.
     */
    override fun initView() {

        EventBus.getDefault().register(this)

        mLayoutStatusView = multipleStatusView

        ll_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SearchActivity.open(context)
            }
        })

        // On ACTION_UP the touch is consumed and the search screen opens; other actions return
        // false and get default handling.
        et_search.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP){
                    SearchActivity.open(context)
                    return true
                }
                return false
            }
        })

        ivScan.setOnClickListener({ ScannerActivity.open(activity) })

        setupCategoryRecyclerView()

        setupCommoditiesRecyclerView()

        // Stays hidden until getBrandListSuccess supplies brands.
        view!!.btnCommodityFilter.visibility = View.INVISIBLE
        view!!.btnCommodityFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Gets the brand list as it stands at click time; a selection clears the goods and
                // requests again from page 0.
                val dialog = BrandFilterDialog().apply {
                    setBrandList(mBrandList)
                    mSelectedListener = object : BrandFilterDialog.OnSelectedListener {
                        override fun onSelected(brand: Brand?) {
                            setCurrentBrand(brand)
                            clearGoodsList()
                            requestGoodsList(currentPage)
                        }
                    }
                }
                dialog.show(fragmentManager, BrandFilterDialog::class.java.simpleName)
            }
        })

        // Starts the request chain that fills tabs, secondary categories and goods in turn.
        mPresenter.getFirstClassifyList()

    }

    private fun setupTabLayout(tabTitles: Array<String>) {
        // Placeholder pages; the pager only drives the tab layout
        mViewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any) = view == obj

            override fun getCount() = tabTitles.size

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val text = TextView(context)
                text.text = position.toString()
                container.addView(text)
                return text
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        mTabLayout.setViewPager(mViewPager, tabTitles)
        // The old title is read by currentTabIndex before the index is overwritten, so it shrinks
        // to 14sp while the new one grows to 16sp. Then the brand is cleared and secondaries
        // reload for the new tab.
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                val old = mTabLayout.getTitleView(currentTabIndex)
                val new = mTabLayout.getTitleView(position)
                old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                currentTabIndex = position
                currentTab?.let {
                    setCurrentBrand(null)
                    mPresenter.getSecondaryClassifyList(it)
                }
            }

            override fun onTabReselect(position: Int) {}
        })
    }

    private fun setupCategoryRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        mCategoryRecyclerView.layoutManager = layoutManager
        // The row whose classifyId equals currentCategory gets the red mark, white background and
        // bold text; every other row gets the plain style.
        mSecondaryClassifyAdapter = object : BaseQuickAdapter<GoodsClassify, BaseViewHolder>(R.layout.item_category, mSecondaryClassifyList) {
            override fun convert(helper: BaseViewHolder, item: GoodsClassify?) {
                item?.let {
                    if (it.classifyId == currentCategory?.classifyId) {
                        helper.setVisible(R.id.v_red_mark, true)
                                .setText(R.id.tv_title, it.classifyName)
                                .setBackgroundColor(R.id.ll_item, context!!.color(R.color.white))
                                .setTextColor(R.id.tv_title, context!!.color(R.color.text_1))
                                .setTypeface(R.id.tv_title, Typeface.defaultFromStyle(Typeface.BOLD))
                    } else {
                        helper.setVisible(R.id.v_red_mark, false)
                                .setText(R.id.tv_title, it.classifyName)
                                .setBackgroundColor(R.id.ll_item, context!!.color(R.color.background_color_1))
                                .setTextColor(R.id.tv_title, context!!.color(R.color.text_2))
                                .setTypeface(R.id.tv_title, Typeface.defaultFromStyle(Typeface.NORMAL))
                    }
                }
            }
        }
        mSecondaryClassifyAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // notifyDataSetChanged redraws the highlight. Load-more stays off until the next
                // goods response turns it back on.
                currentCategory = mSecondaryClassifyList[position]
                adapter.notifyDataSetChanged()
                setCurrentBrand(null)
                mGoodsAdapter.setEnableLoadMore(false)
                clearGoodsList()
                requestGoodsList(currentPage)
            }
        })
        mCategoryRecyclerView.adapter = mSecondaryClassifyAdapter
    }

    private fun setupCommoditiesRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        mCommodityRecyclerView.layoutManager = layoutManager
        mGoodsAdapter = object : BaseQuickAdapter<Product, SuperViewHolder>(R.layout.item_commodity, mGoodsList) {
            override fun convert(helper: SuperViewHolder, item: Product?) {
                item?.let {
                    // The badge shows the cart quantity from CartManager for this goodsId, or none
                    // when the product is not in the cart.
                    helper.setPriceFontMax17(R.id.mCommodityPriceTextView, it.salePrice, "/" + it.goodsUnit)
                            .setBadgeNumber(R.id.btn_add, CartManager.contain(goodsId = it.goodsId)?.goodsNum)
                            .setText(R.id.tv_title, it.goodsName)
                            .setText(R.id.tv_subtitle, it.typeName)
                            .setEnabled(R.id.btn_add, it.canAddToCart())
                            .addOnClickListener(R.id.btn_add)
                    val tiv = helper.getView<TextImageView>(R.id.tiv_text_image_view)
                    tiv.setImage(it.smallPhoto)
                    tiv.setText(it.statusDescription())
                }
            }
        }
        mGoodsAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val productId = mGoodsList[position].goodsId
                CommodityDetailActivity.open(context, productId)
            }
        })
        // btn_add is the only child view registered for clicks, so this always opens the
        // add-to-cart dialog for that row's product.
        mGoodsAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                AddToCartDialog.create(mGoodsList[position])
                        .show(fragmentManager, AddToCartDialog::class.simpleName)
            }
        }
        // Fetches the page after currentPage; results are appended by getGoodsListSuccess.
        mGoodsAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                requestGoodsList(currentPage + 1)
            }
        }, mCommodityRecyclerView)
        // Off until a response with hasMore enables it.
        mGoodsAdapter.setEnableLoadMore(false)
        mCommodityRecyclerView.adapter = mGoodsAdapter
    }

    /**
     * Replaces the tab titles wholesale and rebuilds the tab layout. A pending needSelectedTab is
     * matched by name; for titles [A, B, C] and a wanted B, the tab moves to index 1 and B's
     * secondaries are requested. If no name matches, no secondary list is requested.
     */
    override fun getFirstClassifyListSuccess(data: ArrayList<GoodsClassify>) {
        mTabTitles = data
        val stringList = mTabTitles.map { it.classifyName }
        val tabTitleArray = stringList.toTypedArray()
        setupTabLayout(tabTitleArray)
        // Reset because the previous index may lie beyond the new title list.
        currentTabIndex = 0
        needSelectedTab?.let {
            tabTitleArray.forEachIndexed { index, s ->
                if (s == it.classifyName) {
                    mTabLayout.currentTab = index
                    mTabLayout.setTextUnselectColor(context!!.color(R.color.text_3))
                    mTabLayout.setTextSelectColor(context!!.color(R.color.red))
                    currentTabIndex = index
                    mPresenter.getSecondaryClassifyList(it)
                }
            }
        } ?: run {
            currentTab?.let { mPresenter.getSecondaryClassifyList(it) }
        }
        // With no tabs there is no title view, so styling is skipped.
        val textView = mTabLayout.getTitleView(currentTabIndex) ?: return
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        val paint = textView.paint
        paint.isFakeBoldText = true
    }

    /**
     * Selects the first secondary category, or null when the list is empty. The goods are then
     * cleared and page 0 is requested, because clearGoodsList has just reset currentPage.
     */
    override fun getSecondaryClassifyListSuccess(data: ArrayList<GoodsClassify>) {
        mSecondaryClassifyList.clear()
        mSecondaryClassifyList.addAll(data)
        mSecondaryClassifyAdapter.notifyDataSetChanged()
        currentCategory = mSecondaryClassifyList.firstOrNull()
        clearGoodsList()
        requestGoodsList(currentPage)
    }

    /**
     * Results are appended, not replaced, so callers clear the list first when the selection
     * changes. Emptiness is checked after appending: an empty page that follows earlier data still
     * shows content. If hasMore, the page advances and load-more is enabled; otherwise the adapter
     * is told loading has ended.
     */
    override fun getGoodsListSuccess(data: ArrayList<Product>, hasMore: Boolean) {
        mGoodsList.addAll(data)
        mGoodsAdapter.notifyDataSetChanged()
        mGoodsAdapter.loadMoreComplete()
        if (mGoodsList.isEmpty()) {
            mGoodsStatusView.showEmpty()
        } else {
            mGoodsStatusView.showContent()
            if (hasMore) {
                currentPage++
                mGoodsAdapter.setEnableLoadMore(true)
            } else {
                mGoodsAdapter.loadMoreEnd()
            }
        }
    }

    /**
     * Makes the filter button usable. The list is replaced, and the brand dialog reads the new one
     * on its next opening.
     */
    override fun getBrandListSuccess(data: ArrayList<Brand>) {
        view!!.btnCommodityFilter.visibility = View.VISIBLE
        mBrandList = data
    }

    override fun setLoadingSecondaryClassifyList(isLoading: Boolean) {

    }

    /**
     * Shows a shimmer placeholder in the product list while goods load.
     */
    override fun setLoadingGoodsList(isLoading: Boolean) {
        when (isLoading) {
            true -> this.mCommodityRecyclerView.showShimmerAdapter()
            false -> this.mCommodityRecyclerView.hideShimmerAdapter()
        }
    }

    override fun setLoadingBrandList(isLoading: Boolean) {

    }

    /**
     * Needs both a tab and a category. With no category the empty view is shown; with no tab
     * nothing happens.
     */
    internal fun requestGoodsList(page: Int) {
        currentTab?.let { tab ->
            currentCategory?.let { category ->
                mPresenter.getGoodsList(tab, category, currentBrand, page)
            } ?: run { mGoodsStatusView.showEmpty() }
        }
    }

    /**
     * Only resets data and page; the adapter is refreshed when the next goods response arrives.
     */
    internal fun clearGoodsList() {
        mGoodsList.clear()
        currentPage = 0
    }

    /**
     * Rebinding every row refreshes the cart badges after an item is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddToCartSuccess) {
        mGoodsAdapter.notifyDataSetChanged()
    }

    /**
     * An event without a classify is ignored. Otherwise the wanted tab is stored and the
     * first-level list is reloaded, so getFirstClassifyListSuccess can select it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeTabEvent) {
        event.mGoodsClassify?.let {
            needSelectedTab = it
            setCurrentBrand(null)
            // Without a view there are no tabs to reload.
            if (view != null) mPresenter.getFirstClassifyList()
        }
    }
}
