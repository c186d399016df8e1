/*
 * Shows a product search screen that switches between a recent-keyword tag cloud, live keyword
 * suggestions and paged product results. Typing sends the text to the presenter for suggestions.
 * Submitting a keyword, or tapping a history tag or a suggestion, puts that keyword in the search
 * box and requests result pages, and the presenter answers through searchSuccess and
 * loadKeywordListSuccess. Both answers append to the single mData list behind one multi-type
 * adapter, so each new query clears that list first. The isLoadGoods flag stops the setText calls
 * made before a goods search from also starting a suggestion lookup, and searchSuccess clears it.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.GoodsName
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.component.CustomLoadMoreView
import com.zalvera.supplier.component.TextImageView
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.eventbus.AddToCartSuccess
import com.zalvera.supplier.ui.adapter.MultipleItem
import com.zalvera.supplier.ui.dialog.AddToCartDialog
import com.zalvera.supplier.utils.Preference
import com.zalvera.supplier.color
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.hideKeyboard
import com.zalvera.supplier.showToast
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_search.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : BaseActivity(), SearchActivityPresenter.View {

    companion object {
        /**
         * Returns without doing anything when context is null. Otherwise it passes data as a
         * serializable extra, so a caller can open the screen already showing products; an empty
         * list opens it in typing mode.
         */
        fun open(context: Context?, data: ArrayList<Product> = ArrayList()) {
            val intent = Intent(context ?: return, SearchActivity::class.java)
            intent.putExtra(IntentExtraKey.LIST, data)
            context.startActivity(intent)
        }
    }

    private val preferenceSearchRecentKey = "SearchRecentList"

    /**
     * Persisted through the Preference delegate, so only a whole-list assignment goes through its
     * setter; that is why saveKeyword and btn_clear assign a new list instead of mutating this
     * one.
     */
    private var keywordHistory: ArrayList<String> by Preference(preferenceSearchRecentKey, ArrayList<String>())

    private lateinit var mSearchRecentAdapter: BaseQuickAdapter<String, SuperViewHolder>
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultipleItem, SuperViewHolder>

    private var mData: ArrayList<MultipleItem> = ArrayList()
    /**
     * The presenter is attached when the activity is constructed and detached in onDestroy, so its
     * callbacks only reach a live view.
     */
    private var mPresenter = SearchActivityPresenter().apply {
        attachView(this@SearchActivity)
    }

    private var suggestKeywordList = ArrayList<MultipleItem>()
    /**
     * True from the moment a goods search starts until searchSuccess, and onTextChanged ignores
     * edits while it is set.
     */
    private var isLoadGoods: Boolean = false

    override fun onDestroy() {
        mPresenter.detachView()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_search
    }

    override fun initData() {
    }

    override fun initView() {
        // Registered here and unregistered in onDestroy, matching the lifecycle of the
        // AddToCartSuccess subscriber below.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
        btn_cancel.setOnClickListener { finish() }
        ivScan.setOnClickListener {
            ScannerActivity.open(this)
        }
        mLayoutStatusView = multipleStatusView
        setupSearchBar()
        setupTagRecyclerView()
        setupRecyclerView()
        // A missing or wrongly typed extra becomes null, so the screen opens with focus and the
        // keyboard in the search box; a non-empty list is shown straight away as a first result
        // page.
        val data = intent.getSerializableExtra(IntentExtraKey.LIST) as? ArrayList<Product>
        if (data.isNullOrEmpty()) {
            et_search.requestFocus()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        } else {
            searchSuccess(data)
        }
    }


    /**
     * Moves the keyword to the front and removes any earlier copy, keeping at most 15 entries:
     * history [a, b, c] plus b gives [b, a, c].
     */
    private fun saveKeyword(keyword: String) {
        var keywordList = ArrayList<String>()
        keywordList.addAll(keywordHistory)
        if (keywordHistory.contains(keyword)) {
            keywordList.remove(keyword)
        }
        keywordList.add(0, keyword)
        keywordList = ArrayList(keywordList.take(15))
        keywordHistory = keywordList
    }

    private fun setupSearchBar() {
        // Returning false after a search lets the editor continue its default action handling,
        // while true marks every other IME action as consumed.
        et_search.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val keyword = v.text.toString()
                    if (keyword.isNotEmpty()) {
                        saveKeyword(keyword)
                        refreshTagRecyclerView()
                        // Page 0 clears the old results and turns load-more on before the request.
                        requestGoodsList(0)
                    } else {
                        showToast("请输入搜索内容")
                    }
                    return@setOnEditorActionListener false
                }
            }
            return@setOnEditorActionListener true

        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isLoadGoods)
                    return
                val string = s.toString()
                // Every edit discards the current rows before the suggestion answer arrives,
                // because setData only appends.
                mData.clear()
                if (string.isNotEmpty()) {
                    mPresenter.searchKeyword(string)
                    // Suggestion rows are not paged, so load-more stays off until a goods search.
                    mAdapter.setEnableLoadMore(false)
                } else {
                    // Clearing the box re-runs setData with nothing, which shows the error state
                    // because mData is now empty.
                    setData(arrayListOf(), 0)
                }
            }
        })
    }

    private fun setupTagRecyclerView() {
        btn_clear.setOnClickListener {
            keywordHistory = arrayListOf()
            refreshTagRecyclerView()
        }
        val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.flexWrap = FlexWrap.WRAP
        // The adapter starts on the current history list, and refreshTagRecyclerView swaps in
        // newer lists with replaceData.
        mSearchRecentAdapter = object : BaseQuickAdapter<String, SuperViewHolder>(R.layout.item_search_recent, keywordHistory) {
            override fun convert(helper: SuperViewHolder, item: String?) {
                helper.setText(R.id.tv_goods_name, item)
            }
        }
        mSearchRecentAdapter.setOnItemClickListener { _, view, position ->
            isLoadGoods = true
            et_search.setText(keywordHistory[position])
            requestGoodsList(0)
        }
        rv_tag_view.layoutManager = layoutManager
        rv_tag_view.adapter = mSearchRecentAdapter
        refreshTagRecyclerView()
    }

    private fun refreshTagRecyclerView() {
        mSearchRecentAdapter.replaceData(keywordHistory)
        mSearchRecentAdapter.notifyDataSetChanged()
        // The empty state appears only when there is neither history nor any result row.
        if (keywordHistory.isEmpty() && mData.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        rv_search_result.layoutManager = layoutManager
        // The adapter reads mData directly, so every change to that list needs a notify call to
        // show. Type 0 rows are keyword suggestions and type 1 rows are products.
        mAdapter = object : BaseMultiItemQuickAdapter<MultipleItem, SuperViewHolder>(mData) {
            init {
                // 初始化，绑定不同的item布局
                addItemType(0, R.layout.item_search_keyword)
                addItemType(1, R.layout.item_search_result)
            }

            override fun convert(holder: SuperViewHolder, item: MultipleItem?) {
                item?.let {
                    when (it.itemType) {
                        0 -> {
                            holder.setText(R.id.tv_goods_name, item.content)
                        }
                        else -> {
                            val product = item.product
                            product?.let {
                                // The badge reads the cart count for this product from CartManager
                                // at bind time, so rebinding is enough to refresh it after a cart
                                // change.
                                holder.setPrice(R.id.tv_price, product.salePrice, "/${product.goodsUnit}")
                                        .setBadgeNumber(R.id.btn_add, CartManager.contain(product.goodsId)?.goodsNum)
                                        .setText(R.id.tv_title, product.goodsName)
                                        .setText(R.id.tv_subtitle, product.typeName)
                                        .setEnabled(R.id.btn_add, product.canAddToCart())
                                        .addOnClickListener(R.id.btn_add)
                                holder.getView<TextImageView>(R.id.iv_picture).run {
                                    setImage(product.smallPhoto)
                                    setText(product.statusDescription())
                                }
                            }
                        }
                    }
                }

            }
        }

        rv_search_result.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position]?.let { item ->
                when (item.itemType) {
                    0 -> {
                        item.content?.let {
                            if (it.isNotEmpty()) {
                                // Same ordering as the history tags: flag first, then setText, so
                                // the suggestion list is not requested again. Here the keyword is
                                // saved to history only after the search is started.
                                isLoadGoods = true
                                et_search.setText(it)
                                requestGoodsList(0)
                                saveKeyword(it)
                            }
                        }
                    }
                    else -> {
                        item.product?.let {
                            CommodityDetailActivity.open(this, it.goodsId)
                        }
                    }
                }

            }
        }
        // Only btn_add is registered as a clickable child in convert, so this handler runs only
        // for the add button of a product row.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            mAdapter.data[position]?.let { item ->
                item.product?.let {
                    AddToCartDialog.create(it).show(supportFragmentManager, SearchActivity::class.java.simpleName)
                }
            }
        }
        mAdapter.setOnLoadMoreListener({
            // currentPage is zero-based here, and requestGoodsList passes it to the presenter plus
            // one.
            requestGoodsList(currentPage + 1)
        }, rv_search_result)
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        // Off until a goods search, so suggestion lists never trigger paging.
        mAdapter.setEnableLoadMore(false)
    }

    /**
     * Appends rather than replaces, so callers must clear mData for a fresh query. Type 1 gives
     * product rows a white background and type 0 gives suggestion rows the default background
     * color.
     */
    private fun setData(data: ArrayList<MultipleItem>, type: Int) {
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
        if (mData.isEmpty()) {
            // Calls multipleStatusView directly, the same view that initView stores in
            // mLayoutStatusView.
            multipleStatusView.showError()
        } else {
            mLayoutStatusView?.showContent()
            ll_search_history.visibility = View.INVISIBLE
            ll_search_result.visibility = View.VISIBLE
            if (type == 1) {
                rv_search_result.setBackgroundColor(color(R.color.white))
            } else {
                rv_search_result.setBackgroundColor(color(R.color.background_color))

            }
        }
    }

    private var currentPage = 0
    private fun requestGoodsList(pageId: Int) {
        isLoadGoods = true
        currentPage = pageId
        if (pageId == 0) {
            mData.clear()
            mAdapter.setEnableLoadMore(true)
        }
        hideKeyboard(this)
        // The presenter receives a one-based page number: currentPage 0 requests page 1.
        mPresenter.searchGoods(et_search.text.toString(), currentPage + 1)
    }

    override fun searchSuccess(data: ArrayList<Product>) {
        // Clearing the flag lets later typing fetch suggestions again.
        isLoadGoods = false
        val list = ArrayList<MultipleItem>().apply {
            this.addAll(data.map {
                MultipleItem(1, it)
            })
        }
        setData(list, 1)
        mAdapter.loadMoreComplete()
        // A full page means more may follow; a shorter page is treated as the last one and ends
        // paging.
        if (data.size == REQUEST_PAGE_SIZE) {
            mAdapter.setEnableLoadMore(true)
        } else {
            mAdapter.setEnableLoadMore(false)
        }

    }

    override fun loadKeywordListSuccess(data: ArrayList<GoodsName>) {
        suggestKeywordList.clear()
        // Ends any load-more spinner left from an earlier goods search before the suggestion rows
        // replace the list.
        mAdapter.loadMoreComplete()
        data.map {
            suggestKeywordList.add(MultipleItem(0, 0, it.name))
        }
        // suggestKeywordList is cleared and rebuilt here, and its items are appended to mData,
        // which the text watcher already cleared.
        setData(suggestKeywordList, 0)
    }

    /**
     * Delivered on the main thread so the adapter can be notified directly. A full rebind redraws
     * every product's cart badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddToCartSuccess) {
        mAdapter.notifyDataSetChanged()
    }
}
