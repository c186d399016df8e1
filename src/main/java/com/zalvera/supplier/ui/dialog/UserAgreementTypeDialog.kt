/*
 * Offers a bottom sheet for choosing between the user agreement and the privacy text. showView
 * wires three rows: two of them notify the optional listener, and all three then cancel the
 * dialog. If no listener is set, a tap only closes the dialog.
 */
package com.zalvera.supplier.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.zalvera.supplier.BaseDialog
import com.zalvera.supplier.R

class UserAgreementTypeDialog(context: Context) : BaseDialog(context) {

    override fun showView(view: View) {
        val tvUserAgreement = view.findViewById<TextView>(R.id.tv_userAgreement)
        val tvPrivacy = view.findViewById<TextView>(R.id.tvPrivacy)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)

        tvUserAgreement.setOnClickListener {
            // With no listener set, this call does nothing and the dialog still closes.
            mOnSelectedListener?.onClickedUserAgreement()
            cancel()
        }

        tvPrivacy.setOnClickListener {
            mOnSelectedListener?.onClickedPrivacy()
            cancel()
        }

        tvCancel.setOnClickListener {
            cancel()
        }
    }

    fun setOnSelectedListener(listener: OnSelectedListener) {
        mOnSelectedListener = listener
    }

    override fun getAnimStyle(): Int {
        return R.style.BottomAnimation
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_user_agreement_type
    }

    /**
     * The click handlers read this at tap time, so a listener set after showView still receives
     * taps.
     */
    private var mOnSelectedListener: OnSelectedListener? = null


    interface OnSelectedListener {

        fun onClickedUserAgreement()

        fun onClickedPrivacy()


    }
}
