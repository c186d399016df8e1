/*
 * Offers a bottom sheet with camera, photo library and cancel choices. Each source choice first
 * calls the listener set through setOnSelectedListener and then cancels the dialog, while the
 * cancel choice only closes it. With no listener set, every choice just closes the dialog.
 */
package com.zalvera.supplier.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalvera.supplier.BaseDialog
import com.zalvera.supplier.R

class ChoosePhotoSourceDialog(context: Context): BaseDialog(context) {

    private var mOnSelectedListener: OnSelectedListener? = null

    interface OnSelectedListener {
        fun onClickedCamera()
        fun onClickedPhotoLibrary()
    }

    override fun getAnimStyle() = R.style.BottomAnimation
    override fun getLayoutId() = R.layout.dialog_choose_photo_source

    override fun showView(view: View) {
        val cameraView = view.findViewById<TextView>(R.id.tv_camera)
        val photoLibraryView = view.findViewById<TextView>(R.id.tv_photo_library)
        val cancelView = view.findViewById<TextView>(R.id.tv_cancel)
        cameraView.setOnClickListener {
            mOnSelectedListener?.onClickedCamera()
            // The listener is called before cancel(), so it runs while the dialog is still
            // showing.
            cancel()
        }
        photoLibraryView.setOnClickListener {
            mOnSelectedListener?.onClickedPhotoLibrary()
            cancel()
        }
        cancelView.setOnClickListener { cancel() }
    }

    fun setOnSelectedListener(listener: OnSelectedListener) {
        this.mOnSelectedListener = listener
    }
}
