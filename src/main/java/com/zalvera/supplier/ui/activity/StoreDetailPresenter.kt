/*
 * Uploads a new store avatar in two chained requests. The image file goes up as the multipart
 * field "file", and the small and big image names that come back are then saved for the current
 * customerId. Both responses pass through ResponseFilter. Loading is shown at the start and
 * dismissed on success and on failure, and a success is reported through updateAvatarSuccess. The
 * subscription is registered with addSubscription.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class StoreDetailPresenter : BasePresenter<StoreDetailPresenter.View>() {

    interface View: IBaseView {
        fun updateAvatarSuccess()
    }


    fun updateAvatar(filePath: String?) {
        checkViewAttached()
        mRootView?.showLoading()
        val file = File(filePath)
        val requestFile:RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        addSubscription(RetrofitManager.service.uploadImage(body)
            .map(ResponseFilter())
            .flatMap {
                // it.data holds the names returned by the upload; the second request only starts
                // after the first has passed the filter.
                val params = mapOf("customerId" to CommonData.customerId, "smallImage" to it.data.smallName, "bigImage" to it.data.bigName)
                RetrofitManager.service.updateAvatar(params)
            }
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(Consumer{
                mRootView?.apply {
                    updateAvatarSuccess()
                    dismissLoading()
                }
            }, Consumer {
                mRootView?.apply {
                    dismissLoading()
                    showError("图片上传失败！", ExceptionHandle.errorCode)
                }
            }))
    }
}
