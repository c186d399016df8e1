/*
 * Store detail screen that shows the cached store info and lets the user replace the store avatar.
 * Tapping the avatar row sets up compression and opens a dialog to choose the camera or the
 * gallery. The TakePhoto helper crops the image, compresses it and reports back through
 * takeSuccess. takeSuccess shows the image and passes the compressed path to the presenter, which
 * uploads it and then calls updateAvatarSuccess. The helper is created lazily and receives the
 * creation, saved-state, activity-result and permission callbacks through the overrides below. A
 * permission check that has to wait stores its InvokeParam until the permission result arrives.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.eventbus.UploadAvatarSuccess
import com.zalvera.supplier.extension.setImage
import com.zalvera.supplier.ui.dialog.ChoosePhotoSourceDialog
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.model.TakePhotoOptions
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import kotlinx.android.synthetic.main.activity_store_detail.*
import org.greenrobot.eventbus.EventBus
import java.io.File

class StoreDetailActivity : BaseActivity(), StoreDetailPresenter.View, TakePhoto.TakeResultListener,
    InvokeListener {


    override fun layoutId(): Int {
        return R.layout.activity_store_detail
    }

    override fun initData() {
    }

    /**
     * The presenter is built and the view attached when the activity object is constructed, before
     * onCreate; onDestroy detaches it.
     */
    private val mPresenter = StoreDetailPresenter()

    init {
        mPresenter.attachView(this)
    }

    override fun initView() {
        llStoreAvatar.setOnClickListener {
            val chooseDialog = ChoosePhotoSourceDialog(this)
            // Compression is set up each time the dialog opens, before any capture or pick starts,
            // so the result carries a compressPath.
            configCompress(getTakePhoto())
            chooseDialog.setOnSelectedListener(object : ChoosePhotoSourceDialog.OnSelectedListener {
                override fun onClickedCamera() {
                    // The camera and the gallery both target the same temp path, and its parent
                    // directory is created if it is missing.
                    val file = File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg")
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }

                    val imageUri = Uri.fromFile(file)
                    getTakePhoto().onPickFromCaptureWithCrop(imageUri, getCropOptions())
                }

                override fun onClickedPhotoLibrary() {
                    val file = File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg")
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    val imageUri = Uri.fromFile(file)
                    getTakePhoto().onPickFromGalleryWithCrop(imageUri, getCropOptions())
                }
            })
            chooseDialog.show()
        }

        // The fields are filled only when storeInfo is non-null; otherwise they keep their layout
        // defaults.
        CommonData.storeInfo.let {
            if (null != it) {
                rivAvatar.setImage(this, it.userImage)
                tvStoreName.text = it.shopName
                tvUserName.text = it.userName
                tvMobile.text = it.userPhone
                tvDistrict.text = it.areaName
                tvAddress.text = it.userAddress
            }
        }
    }

    override fun start() {
    }

    private var takePhoto: TakePhoto? = null
    private var selectedImagePath: String? = null
    private var invokeParam: InvokeParam? = null

    /**
     * The helper is built on first use and bound through TakePhotoInvocationHandler with this
     * activity as the InvokeListener, so its calls pass through invoke() for a permission check.
     * Every later call reuses the same instance.
     */
    fun getTakePhoto(): TakePhoto {
        if (takePhoto == null) {
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
            val builder = TakePhotoOptions.Builder().setCorrectImage(true)
            takePhoto?.setTakePhotoOptions(builder.create())
        }
        return takePhoto as TakePhoto
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The helper is created and given the saved state before super.onCreate, so it is ready
        // before the base class runs its setup.
        getTakePhoto().onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        getTakePhoto().onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from the camera, the gallery and cropping reach the helper first, and the helper
        // turns them into takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun takeSuccess(result: TResult?) {
        result?.let {
            // The same compressed file is used for the on-screen preview and for the upload.
            rivAvatar.setImageURI(Uri.fromFile(File(result.image.compressPath)))
            selectedImagePath = result.image.compressPath
            mPresenter.updateAvatar(selectedImagePath)
        }
    }

    override fun takeFail(result: TResult?, msg: String?) {
    }

    override fun takeCancel() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The raw grant result becomes a permission type, and the handler receives the stored
        // invokeParam so a waiting operation can continue.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }

    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(
            TContextWrap.of(this),
            invokeParam!!.method
        )
        // Only the WAIT result stores the parameter, because only then does the operation continue
        // later through onRequestPermissionsResult.
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    private fun getCropOptions(): CropOptions {
        val builder = CropOptions.Builder()
        // Equal aspect values of 500 and 500 give a square crop.
        builder.setAspectX(500).setAspectY(500)
        builder.setWithOwnCrop(false)
        return builder.create()
    }

    private fun configCompress(takePhoto: TakePhoto) {
        val size = 200
        val pixel = 500
        // A size limit of 200 and a pixel limit of 500 are passed to the library as they are; the
        // true flag asks the helper to show its dialog while it compresses.
        val config: CompressConfig? = CompressConfig.Builder().setMaxSize(size).setMaxPixel(pixel).create()
        takePhoto.onEnableCompress(config, true)
    }

    override fun updateAvatarSuccess() {
        // The success is broadcast on the default EventBus so that any subscriber can react to the
        // new avatar.
        EventBus.getDefault().post(UploadAvatarSuccess())
    }

    override fun onDestroy() {
        super.onDestroy()
        // After the view is detached, late request callbacks reach a null mRootView and do
        // nothing.
        mPresenter.detachView()
    }

    companion object {

        fun open(context: Context?) {
            val intent = Intent(context ?: return, StoreDetailActivity::class.java)
            context.startActivity(intent)
        }
    }
}
