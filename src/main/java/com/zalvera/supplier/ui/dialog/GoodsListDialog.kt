/*
 * Lists the cart goods passed to the constructor in a dialog that slides up from the bottom.
 * showView sets a title holding the item count and wires the close button. It then binds mData to
 * a vertical RecyclerView through an anonymous BaseQuickAdapter. The adapter is given the caller's
 * ArrayList itself, and the title count is computed only once in showView.
 */
package com.zalvera.supplier.ui.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.BaseDialog
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.CartGoods

import java.util.ArrayList

class GoodsListDialog(context: Context, private val mData: ArrayList<CartGoods>) : BaseDialog(context) {
    override fun showView(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val closeButton = view.findViewById<ImageButton>(R.id.ib_close)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_list)

        // The count is taken from mData.size when showView runs, so three goods give a title
        // ending in (3).
        tvTitle.text = "商品明细(" + mData.size + ")"

        closeButton.setOnClickListener { dismiss() }

        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
        mAdapter = object : BaseQuickAdapter<CartGoods, SuperViewHolder>(R.layout.item_dialog_goods, mData) {
            override fun convert(helper: SuperViewHolder, item: CartGoods?) {
                // Null items are skipped, which leaves that row's views as the layout or a
                // recycled row left them.
                if (item != null) {
                    // The price line joins the yen sign, the money, " x " and the quantity, so
                    // money 12.5 and num 2 show as ￥12.5 x 2.
                    helper.setImage(R.id.iv_picture, item.goodsSmallPictureUrl)
                            .setText(R.id.tv_title, item.goodsName)
                            .setText(R.id.tv_subtitle, item.goodsRemark)
                            .setText(R.id.tv_num, "￥" + item.goodsMoney + " x " + item.goodsNum)
                }
            }
        }
        recyclerView.adapter = mAdapter
    }

    override fun getAnimStyle(): Int = R.style.BottomAnimation

    override fun getLayoutId(): Int = R.layout.dialog_goods_list

    /**
     * Assigned only in showView, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseQuickAdapter<CartGoods, SuperViewHolder>
}
