/*
 * Shows a two-button confirmation dialog. showView fills in the title and message from the
 * constructor and wires each button to tell the listener first and then dismiss. The two overrides
 * supply BaseDialog with the layout resource and the fade animation style.
 */
package com.zalvera.supplier.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zalvera.supplier.BaseDialog
import com.zalvera.supplier.R

class ConfirmDialog(context: Context, private val title: String, private val message: String, private val clickListener: ConfirmDialogOnClickListener) : BaseDialog(context) {
    interface ConfirmDialogOnClickListener {
        fun onCancel(dialog: ConfirmDialog)

        fun onConfirm(dialog: ConfirmDialog)
    }

    override fun showView(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        tvTitle.text = title
        tvMessage.text = message

        btnCancel.setOnClickListener {
            // The listener runs before dismiss() and receives this dialog, so one listener object
            // can tell several ConfirmDialogs apart.
            clickListener.onCancel(this@ConfirmDialog)
            dismiss()
        }

        btnConfirm.setOnClickListener {
            clickListener.onConfirm(this@ConfirmDialog)
            dismiss()
        }
    }

    override fun getAnimStyle(): Int {
        return R.style.AlphaAnimation
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }
}
