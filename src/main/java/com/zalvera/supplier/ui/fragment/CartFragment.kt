/*
 * Shows the cart held by CartManager as a sectioned list and lets the user select, delete and
 * reorder goods. prepareData splits goods into disabled ones (out of stock or sold out) and active
 * ones grouped by category in a TreeMap, then rebuilds mData, recomputes the total and enables or
 * blocks the delivery button against CommonData.deliveryInfo. initView must run before any other
 * path, because it registers for EventBus, wires the buttons and creates mAdapter, which
 * prepareData and every click handler use. Selection lives in mSelectedData, matched by carId, and
 * edit mode lives in the observable isEditing. Pull-to-refresh, deletions and AddToCartSuccess
 * events all end in prepareData.
 */
package com.zalvera.supplier.ui.fragment

import android.animation.Animator
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalvera.supplier.R
import com.zalvera.supplier.round
import com.zalvera.supplier.showToast
import com.zalvera.supplier.base.BaseFragment
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.CartGoods
import com.zalvera.supplier.component.TextImageView
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.eventbus.AddToCartSuccess
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.ui.activity.CartActivity
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.activity.CreateOrderActivity
import com.zalvera.supplier.ui.activity.ShippingMethod
import com.zalvera.supplier.ui.dialog.AddToCartDialog
import com.zalvera.supplier.ui.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.fragment_cart.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.TreeMap

class CartFragment : BaseFragment() {

    /**
     * The adapter is built over mData itself, so rows are changed by mutating that list in place
     * and then notifying the adapter.
     */
    private lateinit var mAdapter: BaseSectionQuickAdapter<SectionModel, SuperViewHolder>
    /**
     * Header rows and goods rows in display order; the position given to each click listener
     * indexes straight into this list.
     */
    private var mData = arrayListOf<SectionModel>()
    /**
     * Ticked goods, compared by carId rather than identity, so a reloaded CartGoods with the same
     * carId still shows as checked.
     */
    private var mSelectedData = arrayListOf<CartGoods>()
    // 是否为编辑状态
    private var isEditing by kotlin.properties.Delegates.observable(false) { _, _, newValue ->
        editStateChanged(
            newValue
        )
    }
    /**
     * Rebuilt by prepareData from goods that are out of stock or sold out; the header's clear link
     * deletes exactly this list.
     */
    private var disableCartGoodsList = arrayListOf<CartGoods>()

    /**
     * TreeMap keeps category names sorted, so sections appear in key order rather than in the
     * order the data arrived.
     */
    private var mCategoryMap = TreeMap<String, ArrayList<CartGoods>>()

    fun showTopBarBackButton() {
        topBar.setLeftButtonIsHidden(false)
    }

    companion object {
        /**
         * Returns a new fragment with an empty argument bundle.
         */
        fun getInstance(title: String): CartFragment {
            val fragment = CartFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cart
    }

    /**
     * Pairs with the register call in initView so events stop reaching a destroyed fragment.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 购物车编辑状态改变
     */
    private fun editStateChanged(isEditing: Boolean) {
        // The bar becomes visible before sliding in. When leaving edit mode it is hidden only when
        // the slide-out ends or is cancelled, so it stays on screen while it animates, and
        // INVISIBLE keeps its layout space.
        if (isEditing) {
            ll_bottom_delete_bar.visibility = View.VISIBLE
            topBar.rightButtonTitle = "取消编辑"
            YoYo.with(Techniques.SlideInUp).duration(250).playOn(ll_bottom_delete_bar)

        } else {
            topBar.rightButtonTitle = "编辑"
            YoYo.with(Techniques.SlideOutDown)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(p0: Animator?) {
                        ll_bottom_delete_bar.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                        ll_bottom_delete_bar.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    override fun onAnimationStart(p0: Animator?) {
                    }
                }).duration(250).playOn(ll_bottom_delete_bar)
        }
    }

    override fun initView() {

        EventBus.getDefault().register(this)

        topBar.setRightButtonListener {
            // Edit mode cannot be entered while the cart is empty; the redraw is needed because
            // convert uses isEditing to decide whether check buttons are shown.
            if (CartManager.cartList.isEmpty()) return@setRightButtonListener
            isEditing = !isEditing
            mAdapter.notifyDataSetChanged()
        }

        mLayoutStatusView = multipleStatusView
        mLayoutStatusView?.apply {
            // Retry posts ChangeTabEvent(1) and closes the host only when it is a CartActivity.
            setOnRetryClickListener {
                EventBus.getDefault().post(ChangeTabEvent(1))
                if (activity is CartActivity) {
                    activity?.finish()
                }
            }
        }

        // 全选
        btn_check_all.setOnClickListener {

            // Select-all copies the whole cartList into mSelectedData, disabled goods included;
            // deselecting empties the list.
            btn_check_all.isSelected = !btn_check_all.isSelected

            if (btn_check_all.isSelected) {
                mSelectedData.clear()
                mSelectedData.addAll(CartManager.cartList)
            } else {
                mSelectedData.clear()
            }

            mAdapter.notifyDataSetChanged()
        }

        // 提交（自提）
        btn_commit1.setOnClickListener { CreateOrderActivity.open(context, ShippingMethod.PICKUP) }

        // 提交（配送）
        btn_commit2.setOnClickListener { CreateOrderActivity.open(context, ShippingMethod.DELIVERY) }

        // 删除
        btnDelete.setOnClickListener {
            // An empty selection only shows a toast; otherwise the selected goods go through the
            // confirm dialog.
            if (mSelectedData.isNotEmpty()) {
                deleteCartGoods(mSelectedData)
            } else {
                showToast("请先选择商品")
            }
        }

        // 刷新
        mRefreshLayout.setOnRefreshListener { refreshData() }

        val linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = linearLayoutManager

        mAdapter = object : BaseSectionQuickAdapter<SectionModel, SuperViewHolder>(
            R.layout.item_cart,
            R.layout.item_cart_section_header,
            mData
        ) {

            // isShowClear is true only for the disabled-goods header built in prepareData, so only
            // that header shows the clear link.
            override fun convertHead(helper: SuperViewHolder, item: SectionModel) {
                helper.setText(R.id.tv_category_title, item.header)
                helper.setVisible(R.id.tv_clear, item.isShowClear)
                helper.setText(R.id.tv_clear, "清空以下商品")
                helper.addOnClickListener(R.id.tv_clear)
            }

            // Header rows reach this method with a null t and are skipped. The check button is
            // shown only while editing, and its checked state comes from a carId lookup in
            // mSelectedData.
            override fun convert(helper: SuperViewHolder, item: SectionModel?) {

                item?.t?.let {

                    helper.setPrice(R.id.tv_price, it.goodsMoney, "/${it.goodsUnit}")
                    val isChecked = mSelectedData.any { item -> item.carId == it.carId }
                    helper.setSelected(R.id.btn_check, isChecked)
                        .setText(R.id.tv_category_title, it.goodsName)
                        .setText(R.id.btn_type, it.remark)
                        .setVisible(R.id.btn_type, it.remark.isNotEmpty())
                        .setGone(R.id.btn_check, isEditing)
                        .setText(R.id.btn_count, "${it.goodsNum}")
                        .addOnClickListener(R.id.btn_check)
                        .addOnClickListener(R.id.btn_count)

                    val tiv_text_image_view = helper.getView<TextImageView>(R.id.tiv_text_image_view)
                    tiv_text_image_view.setText(it.statusDescription())
                    tiv_text_image_view.setImage(it.goodsSmallPictureUrl)
                }
            }

            // The rootLayout view is hidden on the last row and on any row followed by a header.
            // For rows [header A, g1, g2, header B, g3], it is hidden on g2 and g3.
            override fun onBindViewHolder(holder: SuperViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                if (position == mData.size - 1) {
                    holder.setVisible(R.id.rootLayout, false)
                } else if (mData[position + 1]?.isHeader == true) {
                    holder.setVisible(R.id.rootLayout, false)
                }
            }

        }

        mRecyclerView.adapter = mAdapter

        // Taps on headers do nothing; taps on goods rows open the detail screen by goodsId.
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mData[position]
            if (!item.isHeader) {
                CommodityDetailActivity.open(activity, item.t.goodsId)
            }
        }

        // A long press on a goods row asks to delete just that item; returning true consumes the
        // event.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            val item = mData[position]
            if (!item.isHeader) {
                item.t?.let {
                    deleteCartGoods(arrayListOf(it))
                }
            }
            true
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->

            val item = mData[position]

            when (view.id) {
                R.id.btn_check -> {
                    // 单选
                    view.isSelected = !view.isSelected
                    if (view.isSelected) {
                        val isChecked = mSelectedData.any { it.carId == item.t.carId }
                        if (!isChecked) mSelectedData.add(item.t)
                    } else {
                        val mList = mSelectedData.filter { it.carId != item.t.carId }
                        mSelectedData.clear()
                        mSelectedData.addAll(mList)
                        btn_check_all.isSelected = false
                    }
                }
                R.id.btn_count -> {
                    // 数量改变
                    AddToCartDialog.create(item.t.convertToProduct())
                        .show(fragmentManager, HomeFragment::class.java.simpleName)
                }
                // Deletes every disabled item, not only those visible on screen.
                R.id.tv_clear -> {
                    // 清除失效商品
                    deleteCartGoods(disableCartGoodsList)
                }
            }
        }

        // The first render uses the cached cartList with no reload.
        prepareData(CartManager.cartList)
    }

    /**
     * 购物车隐藏状态改变通知，false：显示
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible triggers a reload; hiding leaves edit mode, which replays the slide-out
        // because the observable fires on every assignment.
        if (!hidden) {
            refreshData()
        } else {
            isEditing = false
        }
    }

    /**
     * 刷新
     */
    private fun refreshData() {

        // autoRefresh shows the spinner and both callbacks stop it; on failure the rows are left
        // unchanged and the error view is shown.
        mRefreshLayout.autoRefresh()

        CartManager.reload(object : CartManager.CartManagerCallback {
            override fun success(data: ArrayList<CartGoods>) {
                mRefreshLayout.finishRefresh()
                prepareData(data)
            }

            override fun failure(errorMsg: String, errorCode: Int) {
                showError(errorMsg, errorCode)
                mRefreshLayout.finishRefresh()
            }
        })
    }

    /**
     * The message and code are ignored; only the error layout is shown.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        mLayoutStatusView?.showError()
    }

    /**
     * 删除购物车商品
     */
    private fun deleteCartGoods(list: ArrayList<CartGoods>) {

        // context!! throws if the fragment is detached. The count in the message is the list size
        // when the dialog opens. On success the selection is cleared and the rows are rebuilt from
        // the returned data, and cancel does nothing.
        val dialog =
            ConfirmDialog(context!!, "提示", "确定删除这${list.size}种商品吗？", object : ConfirmDialog.ConfirmDialogOnClickListener {
                override fun onConfirm(dialog: ConfirmDialog) {
                    CartManager.delete(list, object : CartManager.CartManagerCallback {
                        override fun success(data: ArrayList<CartGoods>) {
                            mSelectedData.clear()
                            prepareData(data)
                            showToast("已删除")
                        }

                        override fun failure(errorMsg: String, errorCode: Int) {
                            showError(errorMsg, errorCode)
                        }
                    })
                }

                override fun onCancel(dialog: ConfirmDialog) {}

            })

        dialog.show()
    }

    /**
     * 准备数据
     */
    private fun prepareData(data: ArrayList<CartGoods>) {

        // The empty or content state depends only on whether the incoming list is empty, disabled
        // goods included.
        if (data.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }

        // All three collections are cleared so no rows from the previous render survive.
        mData.clear()

        mCategoryMap.clear()

        disableCartGoodsList.clear()

        // 区分失效商品
        data.forEach {
            // Disabled goods never enter the category map, so they are left out of the total, the
            // title count and the section counts.
            if (it.isOutOfStock || it.isSoldOut) {
                disableCartGoodsList.add(it)
            } else {
                val title = it.classfyName
                val outList = mCategoryMap[title]
                if (outList != null) {
                    outList.add(it)
                } else {
                    mCategoryMap[title] = arrayListOf(it)
                }
            }
        }

        // 计算商品总数量、总价格
        var goodsCount = 0
        // Sum of price times quantity over active goods. For goods at 12.5 × 2 and 3.0 × 4, the
        // total is 37.0.
        var totalPrice = 0.0f

        // 正常商品
        val keys = mCategoryMap.keys
        keys.forEach { title ->
            val goodsList = mCategoryMap[title]
            // Counts entries rather than quantities, so two goods with goodsNum 5 each add 2.
            goodsCount += (goodsList?.size ?: 0)
            // The header shows the category name with its entry count, for example "Tea(3)" for
            // three goods; false keeps the clear link hidden.
            mData.add(SectionModel(true, "$title(${goodsList?.size ?: 0})", false))
            goodsList?.forEach { goods ->
                mData.add(SectionModel(goods))
                totalPrice += (goods.goodsMoney) * goods.goodsNum
            }
        }

        // 失效商品
        if (disableCartGoodsList.isNotEmpty()) {
            mData.add(SectionModel(true, "以下商品暂不支持下单", true))
            disableCartGoodsList.forEach { mData.add(SectionModel(it)) }
        }

        mAdapter.notifyDataSetChanged()

        tv_total_price.text = "合计：¥${totalPrice.round()}"

        // The delivery button is reset before each check so a new total can unblock it.
        btn_commit2.isEnabled = true
        tv_commit2_subtitle.visibility = View.GONE

        // 满足配送金额
        val deliveryInfo = CommonData.deliveryInfo
        if (deliveryInfo != null) {
            // With a minimum of 50 and a total of 37, the difference is -13, so 13 is shown as the
            // shortfall and delivery is disabled. With no deliveryInfo, no minimum applies.
            if (totalPrice - deliveryInfo.money < 0) {
                val price = (totalPrice - deliveryInfo.money).round()
                tv_commit2_subtitle.text = "还差¥${price.abs()}元起送"
                tv_commit2_subtitle.visibility = View.VISIBLE
                btn_commit2.isEnabled = false
            }
        }

        // The title shows the count of active entries, or no count when there are none.
        if (goodsCount == 0) {
            topBar.titleText = "进货单"
        } else {
            topBar.titleText = "进货单($goodsCount)"
        }
    }

    /**
     * Delivered on the main thread so it can touch views. It re-renders from the cached cartList,
     * and when that list is empty it also leaves edit mode, clears select-all and hides the delete
     * bar at once instead of waiting for the animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddToCartSuccess) {
        prepareData(CartManager.cartList)
        if (CartManager.cartList.isEmpty()) {
            // 重置状态
            isEditing = false
            topBar.setRightButtonTitle("编辑")
            btn_check_all.isSelected = false
            ll_bottom_delete_bar.visibility = View.INVISIBLE
        }
    }

    /**
     * Left empty; loading happens in initView and onHiddenChanged.
     */
    override fun lazyLoad() {

    }
}
