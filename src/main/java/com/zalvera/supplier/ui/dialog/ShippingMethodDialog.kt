/*
 * Lets the user choose between delivery and pickup, a day out of today, tomorrow and the day
 * after, and for delivery one of up to three time slots, then reports the choice to a listener.
 * The constructor's values preset the choice, and showView wires every button and then replays
 * that choice through the same change handlers a tap would use. The handlers share the mutable
 * fields type, deliveryDay, deliveryTime and pickUpDay, which the confirm button reads. Slot
 * buttons depend on the filtered warehouse time list and on the current time of day when the
 * chosen day is today.
 */
package com.zalvera.supplier.ui.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvera.supplier.BaseDialog
import com.zalvera.supplier.R
import com.zalvera.supplier.bean.DeliveryTime
import com.zalvera.supplier.bean.Warehouse
import com.zalvera.supplier.color
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.getSp
import com.zalvera.supplier.showToast
import com.zalvera.supplier.ui.activity.ShippingMethod
import com.zalvera.supplier.utils.CalendarUtils
import com.zalvera.supplier.utils.CalendarUtils.Day

/**
 * 配送方式选择弹窗
 */
class ShippingMethodDialog(
    context: Context,
    private var type: ShippingMethod,
    private var deliveryDay: Day,
    private var deliveryTime: DeliveryTime?,
    private var pickUpDay: Day?,
    private val warehouse: Warehouse
) : BaseDialog(context) {

    private lateinit var btnClose: ImageButton
    private lateinit var btnConfirm: Button
    /**
     * Set by the caller; when null, confirm still closes the dialog but reports nothing.
     */
    var listener: OnConfirmListener? = null

    //配送方式
    private lateinit var btnShipping: Button
    private lateinit var btnPickUp: Button

    //配送方式-配送
    private lateinit var llShippingContent: LinearLayout
    private lateinit var btnShippingToday: Button
    private lateinit var btnShippingTomorrow: Button
    private lateinit var btnShippingAfterTomorrow: Button
    private lateinit var btnShippingTime1: Button
    private lateinit var btnShippingTime2: Button
    private lateinit var btnShippingTime3: Button

    //配送方式-自提
    private lateinit var llPickUpContent: LinearLayout
    private lateinit var tvPickUpAddress: TextView
    private lateinit var btnPickUpToday: Button
    private lateinit var btnPickUpTomorrow: Button
    private lateinit var btnPickUpAfterTomorrow: Button

    /**
     * Read once when the dialog is built; they label the buttons, match the preset days by date,
     * and are what the handlers assign to deliveryDay and pickUpDay.
     */
    private val today = CalendarUtils.today
    private val tomorrow = CalendarUtils.tomorrow
    private val dayAfterTomorrow = CalendarUtils.theDayAfterTomorrow

    /**
     * Recomputed on each read: only entries with timeStatus 1 are kept and a null list yields an
     * empty one. Indices 0 to 2 map to the three slot buttons, so any further entries are never
     * shown.
     */
    private val timeList: List<DeliveryTime>
        get() = warehouse.deliveryTimeList?.filter { it.timeStatus == 1 } ?: emptyList()

    private lateinit var llContent: LinearLayout
    /**
     * Day on which the current slot choice was made; starts as the preset day and is reset on each
     * slot tap. onShippingTimeChange selects a slot only while this equals deliveryDay, so
     * changing the day drops the visible slot selection.
     */
    private lateinit var originDeliveryDay: Day

    override fun getAnimStyle(): Int {
        return R.style.BottomAnimation
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_shipping_method
    }

    override fun showView(view: View) {
        originDeliveryDay = deliveryDay
        llContent = view.findViewById(R.id.ll_content)
        // An empty listener makes the content view clickable, so taps on it are consumed there and
        // not passed to views behind it.
        llContent.setOnClickListener { }

        btnClose = view.findViewById(R.id.btn_close)
        btnClose.setOnClickListener {
            dismiss()
        }
        btnConfirm = view.findViewById(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            // deliveryTime can still be null when the filtered timeList is empty, which blocks
            // confirming delivery; pickup needs no time slot.
            if (type == ShippingMethod.DELIVERY && deliveryTime == null) {
                showToast(context, "请选择配送时间")
                return@setOnClickListener
            }
            // showView always runs onPickUpDateChange, which assigns pickUpDay, so this check
            // normally passes for both methods.
            if (pickUpDay == null) {
                showToast(context, "请选择提货日期")
                return@setOnClickListener
            }
            listener?.let {
                when (type) {
                    ShippingMethod.DELIVERY -> {
                        // deliveryTime is never cleared when the day changes, so the selection
                        // state of the buttons is what shows whether a slot is chosen for the
                        // current day. Example: preset tomorrow with slot 2, tap today, and slot 2
                        // is deselected while deliveryTime still holds it.
                        if (!btnShippingTime1.isSelected && !btnShippingTime2.isSelected && !btnShippingTime3.isSelected) {
                            showToast(context, "请选择配送时间")
                            return@setOnClickListener
                        }
                        // Non-null here because the check at the top of this listener returned
                        // early otherwise.
                        it.onConfirmDelivery(deliveryDay, deliveryTime!!)
                    }
                    ShippingMethod.PICKUP -> {
                        it.onConfirmPickUp(pickUpDay!!)
                    }
                    else -> {}
                }
            }
            // Reached for both methods after a successful callback, or with no callback when the
            // listener is null.
            dismiss()
        }
        //配送方式
        btnShipping = view.findViewById(R.id.btn_shipping)
        btnPickUp = view.findViewById(R.id.btn_pick_up)

        //配送方式-配送
        llShippingContent = view.findViewById(R.id.ll_shipping_content)
        llPickUpContent = view.findViewById(R.id.ll_pick_up_content)
        btnShipping.setOnClickListener {
            onTypeChange(R.id.btn_shipping)
        }
        btnPickUp.setOnClickListener {
            onTypeChange(R.id.btn_pick_up)
        }

        //配送方式-配送
        btnShippingToday = view.findViewById(R.id.btn_shipping_today)
        btnShippingTomorrow = view.findViewById(R.id.btn_shipping_tomorrow)
        btnShippingAfterTomorrow = view.findViewById(R.id.btn_shipping_after_tomorrow)
        btnShippingTime1 = view.findViewById(R.id.btn_shipping_time1)
        btnShippingTime2 = view.findViewById(R.id.btn_shipping_time2)
        btnShippingTime3 = view.findViewById(R.id.btn_shipping_time3)

        btnShippingToday.setOnClickListener {
            onShippingDateChange(R.id.btn_shipping_today)
        }
        btnShippingTomorrow.setOnClickListener {
            onShippingDateChange(R.id.btn_shipping_tomorrow)
        }
        btnShippingAfterTomorrow.setOnClickListener {
            onShippingDateChange(R.id.btn_shipping_after_tomorrow)
        }
        // Recording the day first makes the day check in onShippingTimeChange pass, so the tapped
        // slot is selected.
        btnShippingTime1.setOnClickListener {
            originDeliveryDay = deliveryDay
            onShippingTimeChange(R.id.btn_shipping_time1)
        }
        btnShippingTime2.setOnClickListener {
            originDeliveryDay = deliveryDay
            onShippingTimeChange(R.id.btn_shipping_time2)
        }
        btnShippingTime3.setOnClickListener {
            originDeliveryDay = deliveryDay
            onShippingTimeChange(R.id.btn_shipping_time3)
        }
        // Delivery cannot be chosen below the cart's minimum amount, so a DELIVERY preset opens
        // the pickup tab instead.
        if (CartManager.isLessMinAmount()) {
            type = ShippingMethod.PICKUP
            // With the button disabled, the user cannot switch back to delivery while the cart is
            // under the minimum.
            btnShipping.isEnabled = false
            val spannable = SpannableStringBuilder("大洋配送\n不满起送金额")
            // The text has 11 characters: four, the newline at index 4, then six; the span from 4
            // to 11 shrinks the newline and the whole second line to 10sp.
            spannable.setSpan(AbsoluteSizeSpan(10.getSp()), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            btnShipping.text = spannable
        } else {
            btnShipping.isEnabled = true
            btnShipping.text = "大洋配送"
        }

        //配送方式-自提
        tvPickUpAddress = view.findViewById(R.id.tv_pick_up_address)
        btnPickUpToday = view.findViewById(R.id.btn_pick_up_today)
        btnPickUpTomorrow = view.findViewById(R.id.btn_pick_up_tomorrow)
        btnPickUpAfterTomorrow = view.findViewById(R.id.btn_pick_up_after_tomorrow)
        btnPickUpToday.setOnClickListener {
            onPickUpDateChange(R.id.btn_pick_up_today)
        }
        btnPickUpTomorrow.setOnClickListener {
            onPickUpDateChange(R.id.btn_pick_up_tomorrow)
        }
        btnPickUpAfterTomorrow.setOnClickListener {
            onPickUpDateChange(R.id.btn_pick_up_after_tomorrow)
        }
        //初始化配送方式配送按钮
        btnShippingToday.text = "${today.date}（${today.description}）"
        btnShippingTomorrow.text = "${tomorrow.date}（${tomorrow.description}）"
        btnShippingAfterTomorrow.text = "${dayAfterTomorrow.date}（${dayAfterTomorrow.description}）"

        //初始化配送方式自提按钮
        btnPickUpToday.text = today.description + "\n" + today.date
        btnPickUpTomorrow.text = tomorrow.description + "\n" + tomorrow.date
        btnPickUpAfterTomorrow.text = dayAfterTomorrow.description + "\n" + dayAfterTomorrow.date

        // Runs after the minimum-amount check, so a forced PICKUP opens the pickup tab. Any other
        // method value leaves both tabs unselected.
        when (type) {
            ShippingMethod.DELIVERY -> onTypeChange(R.id.btn_shipping)
            ShippingMethod.PICKUP -> onTypeChange(R.id.btn_pick_up)
            else -> {}
        }

        // A preset day that is none of the three falls back to today; deliveryDay then differs
        // from originDeliveryDay and no slot is selected at startup.
        when (deliveryDay.date) {
            today.date -> onShippingDateChange(R.id.btn_shipping_today)
            tomorrow.date -> onShippingDateChange(R.id.btn_shipping_tomorrow)
            dayAfterTomorrow.date -> onShippingDateChange(R.id.btn_shipping_after_tomorrow)
            else -> onShippingDateChange(R.id.btn_shipping_today)
        }
        if (deliveryTime != null) {
            var isSelect = false
            // Matches by timeId in the filtered list. A match at index 3 or later sets isSelect
            // without selecting any button; no match falls back to the first slot.
            timeList.forEachIndexed { index, time ->
                if (deliveryTime!!.timeId == time.timeId) {
                    when (index) {
                        0 -> onShippingTimeChange(R.id.btn_shipping_time1)
                        1 -> onShippingTimeChange(R.id.btn_shipping_time2)
                        2 -> onShippingTimeChange(R.id.btn_shipping_time3)
                    }
                    isSelect = true
                }
            }
            if (!isSelect) {
                onShippingTimeChange(R.id.btn_shipping_time1)
            }
        } else {
            // With no preset slot, the first slot is offered; deliveryTime stays null if the list
            // is empty or that slot is already disabled today.
            onShippingTimeChange(R.id.btn_shipping_time1)
        }

        if (pickUpDay != null) {
            when (pickUpDay!!.date) {
                today.date -> onPickUpDateChange(R.id.btn_pick_up_today)
                tomorrow.date -> onPickUpDateChange(R.id.btn_pick_up_tomorrow)
                dayAfterTomorrow.date -> onPickUpDateChange(R.id.btn_pick_up_after_tomorrow)
                else -> onPickUpDateChange(R.id.btn_pick_up_today)
            }
        } else {
            onPickUpDateChange(R.id.btn_pick_up_today)
        }

        //初始化提货地址信息
        tvPickUpAddress.text = warehouse.deliveryAddress
    }

    /**
     * Sets the tab selection, visible content and type together; an id that matches neither tab
     * deselects both and leaves type and visibility unchanged.
     */
    private fun onTypeChange(viewId: Int) {
        btnShipping.isSelected = viewId == R.id.btn_shipping
        btnPickUp.isSelected = viewId == R.id.btn_pick_up
        if (btnShipping.isSelected) {
            llShippingContent.visibility = View.VISIBLE
            llPickUpContent.visibility = View.GONE
            type = ShippingMethod.DELIVERY
        }
        if (btnPickUp.isSelected) {
            llShippingContent.visibility = View.GONE
            llPickUpContent.visibility = View.VISIBLE
            type = ShippingMethod.PICKUP
        }
    }

    /**
     * Resets all three labels to the normal color before highlighting the chosen one, so only one
     * label is red. It then reapplies the slot that matches deliveryTime, which stays selected
     * only if the new day equals originDeliveryDay.
     */
    private fun onShippingDateChange(viewId: Int) {
        btnShippingToday.isSelected = viewId == R.id.btn_shipping_today
        btnShippingTomorrow.isSelected = viewId == R.id.btn_shipping_tomorrow
        btnShippingAfterTomorrow.isSelected = viewId == R.id.btn_shipping_after_tomorrow

        setSpannable(btnShippingToday, R.color.text_2)
        setSpannable(btnShippingTomorrow, R.color.text_2)
        setSpannable(btnShippingAfterTomorrow, R.color.text_2)
        if (btnShippingToday.isSelected) {
            setSpannable(btnShippingToday, R.color.red)
            deliveryDay = today
        }
        if (btnShippingTomorrow.isSelected) {
            setSpannable(btnShippingTomorrow, R.color.red)
            deliveryDay = tomorrow
        }
        if (btnShippingAfterTomorrow.isSelected) {
            setSpannable(btnShippingAfterTomorrow, R.color.red)
            deliveryDay = dayAfterTomorrow
        }
        if (timeList.isNotEmpty()) {
            timeList.forEachIndexed { index, time ->
                if (time.timeId == deliveryTime?.timeId) {
                    when (index) {
                        0 -> onShippingTimeChange(btnShippingTime1.id)
                        1 -> onShippingTimeChange(btnShippingTime2.id)
                        2 -> onShippingTimeChange(btnShippingTime3.id)
                    }
                }
            }

        }
    }

    /**
     * color is a resource id resolved through the color helper. The span covers the last four
     * characters of the current text, so a label shorter than four characters would give an
     * invalid range.
     */
    private fun setSpannable(button: Button, color: Int) {
        val text = button.text
        val spannable = SpannableStringBuilder(text)
        spannable.setSpan(ForegroundColorSpan(color(context, color)), text.length - 4, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        button.text = spannable
    }

    private fun onShippingTimeChange(viewId: Int) {
        // Selection needs both a matching id and an unchanged day; passing any other id clears all
        // three.
        btnShippingTime1.isSelected = viewId == R.id.btn_shipping_time1 && originDeliveryDay.date == deliveryDay.date
        btnShippingTime2.isSelected = viewId == R.id.btn_shipping_time2 && originDeliveryDay.date == deliveryDay.date
        btnShippingTime3.isSelected = viewId == R.id.btn_shipping_time3 && originDeliveryDay.date == deliveryDay.date
        if (timeList.isNotEmpty()) {
            // Missing slots become INVISIBLE, not GONE, so the remaining buttons keep their
            // positions.
            btnShippingTime1.visibility = View.VISIBLE
            val deliveryTime1 = timeList[0]
            btnShippingTime1.text = "${deliveryTime1.timeStart}-${deliveryTime1.timeEnd}"
        } else {
            btnShippingTime1.visibility = View.INVISIBLE
        }
        if (timeList.size > 1) {
            btnShippingTime2.visibility = View.VISIBLE
            val deliveryTime2 = timeList[1]
            btnShippingTime2.text = "${deliveryTime2.timeStart}-${deliveryTime2.timeEnd}"
        } else {
            btnShippingTime2.visibility = View.INVISIBLE
        }
        if (timeList.size > 2) {
            btnShippingTime3.visibility = View.VISIBLE
            val deliveryTime3 = timeList[2]
            btnShippingTime3.text = "${deliveryTime3.timeStart}-${deliveryTime3.timeEnd}"
        } else {
            btnShippingTime3.visibility = View.INVISIBLE
        }

        // Only today is limited by the clock; every slot is enabled for the other two days.
        if (deliveryDay.date == today.date && timeList.isNotEmpty()) {
            timeList.forEachIndexed { index, time ->
                val startTime = time.timeStart
                val endTime = time.timeEnd
                val currentHm = CalendarUtils.currentHm()

                // a slot already running or already over can no longer be chosen today
                val isEnabled = !(currentHm in startTime..endTime || currentHm > endTime)

                when (index) {
                    0 -> btnShippingTime1.isEnabled = isEnabled
                    1 -> btnShippingTime2.isEnabled = isEnabled
                    2 -> btnShippingTime3.isEnabled = isEnabled
                }
            }
        } else {
            btnShippingTime1.isEnabled = true
            btnShippingTime2.isEnabled = true
            btnShippingTime3.isEnabled = true
        }

        // A disabled slot (already started or over today) does not stay selected.
        if (!btnShippingTime1.isEnabled) btnShippingTime1.isSelected = false
        if (!btnShippingTime2.isEnabled) btnShippingTime2.isSelected = false
        if (!btnShippingTime3.isEnabled) btnShippingTime3.isSelected = false

        // Later checks win, though the three flags are exclusive after the lines above;
        // deliveryTime is only replaced here, never set to null.
        if (btnShippingTime1.isSelected && timeList.isNotEmpty()) deliveryTime = timeList[0]
        if (btnShippingTime2.isSelected) deliveryTime = timeList[1]
        if (btnShippingTime3.isSelected) deliveryTime = timeList[2]

    }

    /**
     * Pickup needs no time slot, so this only records the day; an unknown id deselects all three
     * and keeps the previous pickUpDay.
     */
    private fun onPickUpDateChange(viewId: Int) {
        btnPickUpToday.isSelected = viewId == R.id.btn_pick_up_today
        btnPickUpTomorrow.isSelected = viewId == R.id.btn_pick_up_tomorrow
        btnPickUpAfterTomorrow.isSelected = viewId == R.id.btn_pick_up_after_tomorrow
        if (btnPickUpToday.isSelected) pickUpDay = today
        if (btnPickUpTomorrow.isSelected) pickUpDay = tomorrow
        if (btnPickUpAfterTomorrow.isSelected) pickUpDay = dayAfterTomorrow

    }

    /**
     * Called at most once per confirm tap, before the dialog is dismissed; onConfirmDelivery
     * always receives a non-null slot.
     */
    interface OnConfirmListener {
        fun onConfirmDelivery(day: Day, time: DeliveryTime)

        fun onConfirmPickUp(day: Day)
    }
}
