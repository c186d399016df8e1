/*
 * Shows a full-screen bottom sheet where the user sets how many units of one product go into the
 * purchase list (进货单), either as a single count or split across the product's types. initView
 * wires the buttons, builds the type grid, then asks AddToCartPresenter for the product detail and
 * the type list. When the type list arrives and the product is already in the cart, the cart
 * detail is requested, and its answer refills the inputs. The per-type counts live in each
 * GoodsType's inputCount inside mTypeList, which the grid rows, the running total and onSubmit all
 * share. onSubmit picks mode 1, 2 or 3 from the visible inputs, checks the purchase limit, and
 * then calls CartManager.add, or deletes the entry when the count is zero.
 */
package com.zalvera.supplier.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.MyApplication
import com.zalvera.supplier.R
import com.zalvera.supplier.base.BaseDialogFragment
import com.zalvera.supplier.bean.CartGoods
import com.zalvera.supplier.bean.GoodsType
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.extension.fadeOut
import com.zalvera.supplier.extension.safeToInt
import com.zalvera.supplier.sp
import com.zalvera.supplier.color
import com.zalvera.supplier.round
import com.zalvera.supplier.showKeyboard
import com.zalvera.supplier.showToast
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.dialog_add_to_cart.view.*

class AddToCartDialog : BaseDialogFragment(), AddToCartPresenter.View {

    companion object {
        /**
         * Packs the product under IntentExtraKey.DATA; initView reads it back from the arguments,
         * which Android keeps when it recreates the fragment.
         */
        fun create(goods: Product): AddToCartDialog {
            val result = AddToCartDialog()
            val args = Bundle()
            args.putSerializable(IntentExtraKey.DATA, goods)
            result.arguments = args
            return result
        }
    }

    // Starts as the product passed to create and is replaced by the full detail in
    // loadGoodsDetailSuccess; while it is null, onSubmit only shows an error toast.
    private var mGoods: Product? = null
    // The cart entry for this product, if any. Its goodsNum picks the success message, its carId
    // drives the cart detail request, and deleteGoods removes it when the count is zero.
    private var mCartGoods: CartGoods? = null
    // Assigned only in loadGoodsTypeListSuccess (when the list is non-empty) and in the row click
    // handler. Row binding reads it, so no row may be bound before the type list has arrived.
    private lateinit var currentType: GoodsType
    // Index of the row whose btn_type was last marked selected, so a click can clear that
    // highlight. It starts at 0 to match currentType being the first type.
    private var currentTypePosition = 0
    // The same list object is handed to the adapter as its data. Its inputCount fields hold what
    // the user typed for each type.
    private var mTypeList: ArrayList<GoodsType> = ArrayList()
    private lateinit var mAdapter: BaseQuickAdapter<GoodsType, TextWatcherViewHolder>

    // Attached in init, so the view is in place before any request is made in initView.
    private val mPresenter: AddToCartPresenter = AddToCartPresenter()

    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy makes the presenter drop its reference to this dialog.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun setLayoutId() = R.layout.dialog_add_to_cart

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the layout draw its own backdrop. ADJUST_PAN pans
        // the window when the keyboard opens instead of resizing it.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        mWindow.setGravity(Gravity.BOTTOM)
        mWindow.setWindowAnimations(R.style.BottomAnimation)   // 添加动画
        // Because the window fills the screen, ll_container covers everything outside the content,
        // and a tap there dismisses the dialog.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        with(ImmersionBar.with(this)){
            keyboardEnable(true)
            statusBarColor(R.color.translucent)
            init()
        }
    }

    // The order matters: mode 1 is the default, and the adapter must exist before any presenter
    // callback can call mAdapter.notifyDataSetChanged.
    override fun initView(rootView: View?) {
        // 背景点击事件
        view!!.ll_container.setOnClickListener { dismiss() }
        // This empty listener takes taps on the content, so they never reach ll_container and
        // dismiss the dialog.
        view!!.ll_content.setOnClickListener {  }
        view!!.btn_close.setOnClickListener { dismiss() }
        view!!.btn_default_mix.setOnClickListener { changeType(1) }
        view!!.btn_choose_type.setOnClickListener { changeType(2) }
        view!!.btn_confirm.setOnClickListener { onSubmit() }

        changeType(1)
        setupChooseTypeRecyclerView()

        mGoods = arguments?.getSerializable(IntentExtraKey.DATA) as? Product
        mGoods?.let { goods ->
            // 显示加载中
            showLoadingView()
            // A local lookup gives mCartGoods at once, so loadGoodsTypeListSuccess can request the
            // cart detail by carId.
            mCartGoods = CartManager.contain(goods.goodsId)

            // 请求商品信息
            mPresenter.requestGoodsDetail(goods.goodsId)
            mPresenter.requestGoodsTypeList(goods.goodsId)

            // The label becomes "modify" only when the entry holds a positive goodsNum. When the
            // product is not in the cart, the layout's own label stays.
            CartManager.contain(goods.goodsId)?.apply {
                if (goodsNum > 0) view!!.btn_confirm.text = "修改进货单"
                else view!!.btn_confirm.text = "加入进货单"
            }
        }
    }

    private fun showLoadingView() {
        view!!.ll_loading.visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        view!!.ll_loading.fadeOut()
    }

    // Example: with salePrice.round() giving "12.50" and unit "箱", str is "¥12.50/箱" (length 8).
    // Red covers "¥12.50" (0..6) and gray covers "/箱". The sizes are 13sp for "¥", 21sp for "12."
    // (1..4) and 12sp for "50/箱". The offsets counted from the end assume a one-character unit.
    private fun updateContent() {
        mGoods?.apply {
            view!!.tiv_picture.setImage(typeList.firstOrNull()?.smallPhoto ?: "")
            view!!.tiv_picture.setText(statusDescription())
            view!!.tv_title.text = goodsName
            view!!.tv_standard.text = packNum

            var str = "¥"+salePrice.round()+"/${goodsUnit}"
            var strBuilder = SpannableStringBuilder(str)
            var signSize = AbsoluteSizeSpan(13.sp)
            var smallSize = AbsoluteSizeSpan(12.sp)
            var bigSize = AbsoluteSizeSpan(21.sp)
            var redColor = ForegroundColorSpan(color(mActivity, R.color.red))
            var grayColor = ForegroundColorSpan(color(mActivity, R.color.text_3))
            strBuilder.setSpan(redColor,0,str.length-2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            strBuilder.setSpan(grayColor,str.length-2,str.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)

            strBuilder.setSpan(signSize,0,1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            strBuilder.setSpan(bigSize,1,str.length-4, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            strBuilder.setSpan(smallSize,str.length-4,str.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            view!!.tv_price.text = strBuilder

            view!!.tiv_picture.setImage(smallPhoto)

            view!!.tvHeaderInputUnit.text = goodsUnit

            // For unit "箱", the text is "数量（箱）", and the last two characters "箱）" are drawn at
            // 12sp.
            str = "数量（${goodsUnit}）"
            strBuilder = SpannableStringBuilder(str)
            strBuilder.setSpan(smallSize,str.length-2,str.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            view!!.tv_default_mix_count_title.text = strBuilder

            view!!.btn_confirm.isEnabled = canAddToCart()

            // Focus goes to the mix count field when the product has types, and to the single
            // header field otherwise.
            if (mTypeList.size > 0) {
                view!!.et_default_mix_count.showKeyboard()
            } else {
                view!!.etHeaderCount.showKeyboard()
            }
        }
    }

    // With no types, only the single count header shows. Otherwise the mix/per-type chooser
    // replaces it.
    private fun showTypeView() {
        if (mTypeList.isNotEmpty()) {
            view!!.llHeaderInputCount.visibility = View.GONE
            view!!.ll_choose_type.visibility = View.VISIBLE
            view!!.et_default_mix_count.showKeyboard()
        } else{
            view!!.llHeaderInputCount.visibility = View.VISIBLE
            view!!.ll_choose_type.visibility = View.GONE
        }
    }

    // The selected state of btn_default_mix set here is what onSubmit reads to choose between mode
    // 2 (one total) and mode 3 (per-type counts). Mode 2 hides the grid and the running total.
    private fun changeType(type: Int) {
        when (type) {
            1 -> {
                view!!.tv_choose_count.visibility = View.GONE
                view!!.ll_default_mix_input_count.visibility = View.VISIBLE
                view!!.btn_default_mix.isSelected = true
                view!!.btn_choose_type.isSelected = false
                view!!.rv_choose_type.visibility = View.GONE
                view!!.et_default_mix_count.showKeyboard()
            }
            2 -> {
                view!!.tv_choose_count.visibility = View.VISIBLE
                view!!.ll_default_mix_input_count.visibility = View.GONE
                view!!.btn_default_mix.isSelected = false
                view!!.btn_choose_type.isSelected = true
                view!!.rv_choose_type.visibility = View.VISIBLE
            }
        }
    }

    private fun setupChooseTypeRecyclerView() {
        val layoutManager = GridLayoutManager(context, 2)
        view!!.rv_choose_type.layoutManager = layoutManager
        // Two columns, and every type takes one cell.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        view!!.rv_choose_type.addItemDecoration(ChooseTypeItemDecoration(context))
        mAdapter = object : BaseQuickAdapter<GoodsType, TextWatcherViewHolder>(R.layout.item_choose_type, mTypeList) {
            // Holders are recycled, so each bind rebuilds the row from the GoodsType: text,
            // enabled state, stock label, count and watcher.
            override fun convert(helper: TextWatcherViewHolder, item: GoodsType?) {
                val btnType = helper.getView<Button>(R.id.btn_type)
                val etCount = helper.getView<EditText>(R.id.et_count)
                val btn_solding = helper.getView<TextView>(R.id.btn_solding)
                item?.apply {
                    btnType.text = typeName
                    // A typeStockStatus of 0 disables the type and replaces its count field with
                    // "补货中". INVISIBLE keeps the row's height unchanged.
                    btnType.isEnabled = typeStockStatus != 0
                    btnType.isSelected = typeId == currentType.typeId

                    // 设置是否显示补货
                    if (typeStockStatus == 0 ) {
                        btn_solding.text = "补货中"
                        btn_solding.visibility = View.VISIBLE
                        etCount.visibility = View.INVISIBLE
                    } else{
                        btn_solding.text = ""
                        btn_solding.visibility = View.GONE
                        etCount.visibility = View.VISIBLE
                    }

                    // The watcher of the row's previous bind comes off before its text is set.
                    etCount.removeTextChangedListener(helper.textWatcher)
                    // 保持之前已输入的值
                    if (inputCount != 0) {
                        etCount.setText(inputCount.toString())
                    } else{
                        etCount.setText("")
                    }

                    helper.textWatcher = object : TextWatcher{
                        override fun afterTextChanged(p0: Editable?) {
                            // The typed text is written into the type with the same typeId, and
                            // then every type is summed. Example: A=3, and typing "5" into B gives
                            // "已选8箱".
                            val count = p0.toString().safeToInt()
                            for (type in mTypeList) {
                                if (type.typeId == item.typeId) {
                                    type.inputCount = count
                                }
                            }
                            var allCount = 0
                            mTypeList.forEach { type ->
                                allCount += type.inputCount
                            }
                            view!!.tv_choose_count.text = "已选${allCount}${mGoods?.goodsUnit ?: ""}"
                        }

                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }
                    }

                    // A row rebound while focused gets no focus change, so its new watcher goes on here.
                    if (etCount.hasFocus()) etCount.addTextChangedListener(helper.textWatcher)
                    // Focusing a count field clicks its type button, which runs the row click
                    // handler and makes it current. Only the focused row keeps a watcher, so only
                    // it writes counts.
                    etCount.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            btnType.performClick()
                            etCount.addTextChangedListener(helper.textWatcher)
                        } else{
                            etCount.removeTextChangedListener(helper.textWatcher)
                        }
                    }
                    // The keyboard opens only while the grid is shown, and only for the current
                    // type's row.
                    if (view!!.rv_choose_type.visibility == View.VISIBLE) {
                        if (item.typeId == currentType.typeId) {
                            etCount.showKeyboard()
                        }
                    }

                    if (item.typeId == currentType.typeId) {
                        etCount.requestFocus()
                    }
                }

                // Registers btn_type so that clicks reach setOnItemChildClickListener.
                helper.addOnClickListener(R.id.btn_type)
            }
        }
        view!!.rv_choose_type.adapter = mAdapter
        // getViewByPosition returns null for rows that are off screen, which is why every call
        // uses ?.; the highlight for such a row comes back from convert on its next bind.
        mAdapter.setOnItemChildClickListener { adapter, _, position ->
            currentType = mTypeList[position]

            // 设置已选择状态
            adapter.getViewByPosition(view!!.rv_choose_type, currentTypePosition, R.id.btn_type)?.isSelected = false
            currentTypePosition = position
            adapter.getViewByPosition(view!!.rv_choose_type, position, R.id.btn_type)?.isSelected = true
            adapter.getViewByPosition(view!!.rv_choose_type, position, R.id.et_count)?.apply {
                // The check avoids calling requestFocus again when the click came from the count
                // field gaining focus.
                if (!isFocused) requestFocus()
            }

            // 更新商品图片
            mGoods?.apply {
                // The picture is taken from the product's own typeList at the clicked index.
                val type = typeList[position]
                view!!.tiv_picture.setImage(type.smallPhoto)
            }
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
    }

    // Replaces the argument product with the full detail and then fills the view from it.
    override fun loadGoodsDetailSuccess(goods: Product) {
        mGoods = goods
        hideLoadingView()
        updateContent()
    }

    // remarkType uses the same 1/2/3 mode values that onSubmit passes to CartManager.add. For mode
    // 3, each carDetailNum goes to the type whose typeId matches goodsTypeId, and types without a
    // match keep their current inputCount. The sum is then shown, and the rows are rebound to show
    // the counts.
    override fun loadCartGoodsDetailSuccess(cartGoods: CartGoods) {
        mCartGoods = cartGoods
        mCartGoods?.apply {
            when (remarkType) {
                1 -> {
                    view!!.et_note.setText(carGoodsRemark)
                    view!!.etHeaderCount.setText(goodsNum.toString())
                    view!!.etHeaderCount.showKeyboard()
                }
                2 -> {
                    changeType(1)
                    view!!.et_note.setText(carGoodsRemark)
                    view!!.et_default_mix_count.setText(goodsNum.toString())
                    view!!.et_default_mix_count.showKeyboard()
                }
                3 -> {
                    changeType(2)
                    view!!.et_note.setText(carGoodsRemark)
                    // 更新输入框
                    var allCount = 0
                    mTypeList.forEach { type ->
                        carDetailList.forEach { form ->
                            if (form.goodsTypeId == type.typeId) {
                                type.inputCount = form.carDetailNum
                            }
                        }
                        allCount += type.inputCount
                    }
                    view!!.tv_choose_count.text = "已选${allCount}${mGoods?.goodsUnit ?: ""}"
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        // Runs again after the inputs are restored, so the price, labels, enabled state and
        // keyboard focus reflect the final state.
        updateContent()
    }

    override fun loadGoodsTypeListSuccess(typeList: ArrayList<GoodsType>) {
        // Filling the list in place keeps the same object the adapter was given.
        mTypeList.clear()
        mTypeList.addAll(typeList)
        if (mTypeList.isNotEmpty()) {
            currentType = mTypeList.first()
        }

        // 请求购物车商品信息
        mCartGoods?.apply {
            mPresenter.requestCartGoodsDetail(carId)
        }
        showTypeView()
    }

    // Hides the soft keyboard through the window's decor token, and does nothing when the context
    // or window is null.
    private fun closeKeyBoard() {
        context?.let { context ->
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // 隐藏软键盘
            mWindow?.let { win ->
                imm.hideSoftInputFromWindow(win.decorView.windowToken, 0)
            }
        }
    }

    private fun onSubmit() {
        if (mGoods == null) {
            showToast(this, "获取商品信息失败！")
            return
        }

        val note = view!!.et_note.text.toString()
        // The elvis binds tighter than ==, so a missing entry or a goodsNum of 0 counts as a new
        // addition. The message is fixed here, before the cart changes.
        val message = if (mCartGoods?.goodsNum ?: 0 == 0) { "已加入进货单" } else { "商品数量已修改" }

        if (mTypeList.isEmpty()) {
            val count = view!!.etHeaderCount.text.toString().safeToInt()
            // 清空按钮
            if (count == 0) {
                deleteGoods(mCartGoods)
            } else{
                val goods = mGoods!!

                // 校验限购
                if (isLimitBuy(goods, count)) return

                CartManager.add(goods, count, 1, mTypeList, note, mCartGoods, object : CartManager.CartManagerCallback {
                    override fun success(data: ArrayList<CartGoods>) {
                        dismiss()
                        // The toast is posted 300 ms after dismiss, and it uses the application
                        // context because the dialog is already gone.
                        Handler().postDelayed({
                            showToast(MyApplication.context, message)
                        }, 300)
                    }

                    // On failure the dialog stays open so the user can retry.
                    override fun failure(errorMsg: String, errorCode: Int) {
                        showToast(this@AddToCartDialog, errorMsg)
                    }
                })
            }
        } else{
            // The selected mix button is the only mode flag, and it is set by changeType.
            if (view!!.btn_default_mix.isSelected) {
                val count = view!!.et_default_mix_count.text.toString().safeToInt()
                // 清空按钮
                if (count == 0) {
                    deleteGoods(mCartGoods)
                } else{
                    val goods = mGoods!!

                    // 校验限购
                    if (isLimitBuy(goods, count)) return

                    CartManager.add(goods, count, 2, mTypeList, note, mCartGoods, object : CartManager.CartManagerCallback {
                        override fun success(data: ArrayList<CartGoods>) {
                            dismiss()
                            Handler().postDelayed({
                                showToast(MyApplication.context, message)
                            }, 300)
                        }

                        override fun failure(errorMsg: String, errorCode: Int) {
                            showToast(this@AddToCartDialog, errorMsg)
                        }
                    })
                }
            } else {// 更新购物车
                // Mode 3 submits the sum of every type's inputCount as the total, and it passes
                // mTypeList so the per-type counts go with it.
                var allCount = 0
                mTypeList.forEach { allCount += it.inputCount }

                // 清空按钮
                if (allCount == 0) {
                    deleteGoods(mCartGoods)
                } else{
                    val goods = mGoods!!

                    // 校验限购
                    if (isLimitBuy(goods, allCount)) return

                    // 更新
                    CartManager.add(goods, allCount, 3, mTypeList, note, mCartGoods, object : CartManager.CartManagerCallback {
                        override fun success(data: ArrayList<CartGoods>) {
                            dismiss()
                            Handler().postDelayed({
                                showToast(MyApplication.context, message)
                            }, 300)
                        }

                        override fun failure(errorMsg: String, errorCode: Int) {
                            showToast(this@AddToCartDialog, errorMsg)
                        }
                    })
                }
            }
        }
    }

    // 校验限购
    private fun isLimitBuy(goods: Product, count: Int): Boolean  {
        // 校验限购
        if (goods.isLimit == 1 && goods.limitNum < count) {
            showToast(this, "该商品限购"+goods.limitNum+goods.goodsUnit)
            return true
        }
        return false
    }

    // With no cart entry there is nothing to remove, so the dialog simply closes. A failed delete
    // keeps it open and shows the error.
    private fun deleteGoods(cartGoods: CartGoods?) {
        if (cartGoods != null) {
            CartManager.delete(arrayListOf(cartGoods), object : CartManager.CartManagerCallback {
                override fun success(data: ArrayList<CartGoods>) {
                    dismiss()
                }

                override fun failure(errorMsg: String, errorCode: Int) {
                    showError(errorMsg, errorCode)
                }
            })
        } else {
            dismiss()
        }
    }

    // The presenter's loading hooks do nothing here; ll_loading is shown by showLoadingView and
    // faded out by hideLoadingView.
    override fun dismissLoading() {
    }

    override fun showLoading() {

    }
}
