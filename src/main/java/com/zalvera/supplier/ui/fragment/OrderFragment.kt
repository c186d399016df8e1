/*
 * Shows a paged, pull-to-refresh list of orders filtered by a status passed in the fragment
 * arguments, loading them through OrderPresenter and drawing each order with up to four goods
 * thumbnails. initView reads the status, builds the adapter, wires refresh and load-more, then
 * calls autoRefresh to start the first load. The presenter answers orderList with
 * loadOrderListSuccess, which replaces mData, and answers loadMoreOrderList with
 * loadMoreOrderListSuccess, which appends to it. Refresh and load-more each switch the other off
 * while they run. mData backs the adapter, so click positions index straight into it.
 */
package com.zalvera.supplier.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.R
import com.zalvera.supplier.base.BaseFragment
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.Order
import com.zalvera.supplier.component.CustomLoadMoreView
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.round
import com.zalvera.supplier.ui.activity.OrderDetailActivity
import com.zalvera.supplier.ui.presenter.OrderPresenter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.fragment_order.*
import org.greenrobot.eventbus.EventBus

class OrderFragment : BaseFragment(), OrderPresenter.View {
    private lateinit var mAdapter: BaseQuickAdapter<Order, SuperViewHolder>
    private var mData = ArrayList<Order>()
    /**
     * The presenter is attached in init, when the fragment is constructed, and stays attached
     * until onDestroy detaches it.
     */
    private var mPresenter = OrderPresenter()
    private var orderStatus = 1

    init {
        mPresenter.attachView(this)
    }

    companion object {
        /**
         * Creates a fragment listing orders with the given status.
         */
        fun getInstance(orderStatus: Int): OrderFragment {
            val tabSingleFragment = OrderFragment()
            val args = Bundle()
            // Stored under IntentExtraKey.DATA, which initView reads back as orderStatus.
            args.putInt(IntentExtraKey.DATA, orderStatus)
            tabSingleFragment.arguments = args
            return tabSingleFragment
        }
    }

    override fun cancelOrderSuccess() {
        super.cancelOrderSuccess()
    }

    override fun createOrderSuccess(orderSn: String?) {
        super.createOrderSuccess(orderSn)
    }

    override fun loadOrderDetailSuccess(data: Order) {
        super.loadOrderDetailSuccess(data)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun lazyLoad() {
    }

    override fun initView() {
        // Falls back to 1 only when arguments is null; a Bundle that lacks the key makes getInt
        // return 0.
        orderStatus = arguments?.getInt(IntentExtraKey.DATA) ?: 1

        mLayoutStatusView = multipleStatusView

        mAdapter = object : BaseQuickAdapter<Order, SuperViewHolder>(R.layout.item_order, mData) {
            @SuppressLint("ClickableViewAccessibility")
            override fun convert(helper: SuperViewHolder, item: Order) {
                // The money is rounded before it is converted to Float for display.
                helper.setOrderPrice(R.id.tvPrice, item.money.round().toFloat())
                    .setText(R.id.tv_date, item.createTime)
                    .setText(R.id.tvType, item.orderStatusDescription)
                    .setText(R.id.tvCount, "共" + item.goodsNum + "项商品")
                    .addOnClickListener(R.id.llContent)
                // 1、设置图片列表的layoutManager
                val rvPictures = helper.getView<RecyclerView>(R.id.rv_pictures)
                //方向 主轴为水平方向，不换行
                val layoutManager = FlexboxLayoutManager(this@OrderFragment.context, FlexDirection.ROW, FlexWrap.NOWRAP)
                rvPictures.layoutManager = layoutManager
                // 2、设置图片列表的adapter（最多4张）
                var imgUrl = ArrayList<String>()
                // Keeps only the first four picture URLs: an order with six details shows four
                // thumbnails, and one with two shows two.
                imgUrl.addAll(item.orderDetailVOS.map { it.goodsSmallPictureUrl }.take(4))
                rvPictures.adapter = object : BaseQuickAdapter<String, SuperViewHolder>(R.layout.item_order_picture, imgUrl) {
                    override fun convert(helper: SuperViewHolder, item: String) {
                        helper.setImage(R.id.iv_picture, item)
                    }
                }

                // The nested picture list would otherwise take the tap, so a finger lifted over
                // the thumbnails opens the order detail as well.
                rvPictures.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_UP -> {
                                // Clicking llContent fires the item-child click listener
                                // registered below. Returning false lets the RecyclerView still
                                // handle the touch, so scrolling keeps working.
                                helper.getView<View>(R.id.llContent).performClick()
                                return false
                            }
                            else -> {
                                return false
                            }
                        }
                    }
                })

            }
        }
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter

        mRefreshLayout.setOnRefreshListener {
            // Load-more is turned off during a refresh so that no page gets appended while the
            // list is being replaced.
            mAdapter.setEnableLoadMore(false)
            mPresenter.orderList(orderStatus)
        }
        mAdapter.setOnItemClickListener { _, _, position -> OrderDetailActivity.open(context, mData[position]) }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            OrderDetailActivity.open(context, mData[position])
        }
        //上拉加载
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Pull-to-refresh is turned off while a page loads, and loadMoreOrderListSuccess turns
            // it back on.
            mRefreshLayout.isEnabled = false
            mPresenter.loadMoreOrderList(orderStatus)
        }, mRecyclerView)
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        // Load-more stays off until a first page comes back full.
        mAdapter.setEnableLoadMore(false)

        mLayoutStatusView?.setOnRetryClickListener(View.OnClickListener {
            // The retry action switches to tab 0 and closes the host activity; it does not reload
            // the list.
            EventBus.getDefault().post(ChangeTabEvent(0))
            activity?.finish()
        })

        // This fires the refresh listener above, which requests the first page.
        mRefreshLayout.autoRefresh()
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
    }

    override fun loadOrderListSuccess(data: ArrayList<Order>) {

        mData.clear()
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
        mRefreshLayout.finishRefresh()
        // Only a full page means more may follow. With a page size of 10, getting 10 orders
        // enables load-more, while getting 7 disables it.
        if (data.size == REQUEST_PAGE_SIZE) {
            mAdapter.setEnableLoadMore(true)
        } else {
            mAdapter.setEnableLoadMore(false)
        }
        // An empty result shows the empty state instead of an empty list.
        if (data.isNullOrEmpty()) {

            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }


    }

    override fun loadMoreOrderListSuccess(data: ArrayList<Order>) {
        // Turns refresh back on after it was disabled in the load-more listener.
        mRefreshLayout.isEnabled = true
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
        // A short page ends paging, while a full page marks the load complete so the next scroll
        // fetches again.
        if (data.size < REQUEST_PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }
    }

}
