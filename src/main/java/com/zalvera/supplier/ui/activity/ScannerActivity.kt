/*
 * Scans one-dimensional barcodes with a ZBar camera view and looks up goods only after the same
 * code has been read twice in a row. Each decode arrives in onScanQRCodeSuccess, which stops
 * spotting and then either records the code and spots again, or vibrates and passes it to
 * ScannerActivityPresenter. The presenter answers through loadGoodsDetailSuccess,
 * loadGoodsDetailFailure or searchGoodsNoResult, which open the detail screen, the search list or
 * the no-result screen. The flags isPassed and lastBarCode are shared between the scan callback
 * and a delayed reset, so only one lookup starts per three-second window. The camera is started in
 * onResume and again after a permission grant, stopped in onStop, and released in onDestroy, where
 * the presenter is also detached.
 */
package com.zalvera.supplier.ui.activity

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Vibrator

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView

import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.showToast
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.bean.ScanCodeResult
import com.zalvera.supplier.component.HighlightedImageView
import com.gyf.immersionbar.ImmersionBar

import pub.devrel.easypermissions.EasyPermissions

class ScannerActivity : BaseActivity(), QRCodeView.Delegate,ScannerActivityPresenter.View {

    /**
     * Created and attached in init, before any lifecycle callback, so searchGoods always finds a
     * view until onDestroy detaches it.
     */
    private var mPresenter: ScannerActivityPresenter

    init {
        mPresenter = ScannerActivityPresenter()
        mPresenter.attachView(this)
    }

    /**
     * Sent with the permission request and matched again in onPermissionsGranted.
     */
    private val requestCodeQRCodePermissions = 1
    override fun initView() {
        findViewById<ZBarView>(R.id.scannerView).setDelegate(this)
        // Codes outside the drawn scan box are ignored.
        findViewById<ZBarView>(R.id.scannerView).scanBoxView.setOnlyDecodeScanBoxArea(true)
        findViewById<ZBarView>(R.id.scannerView).setType(BarcodeType.ONE_DIMENSION, null) // 只识别一维条码

        findViewById<HighlightedImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<HighlightedImageView>(R.id.btn_flashlight).setOnClickListener {
            // The button's selected flag doubles as the torch state and is flipped only after the
            // branch, so this reads the old state: unselected means the light is opened and the
            // selected icon is shown, and the flag then becomes true.
            if (findViewById<HighlightedImageView>(R.id.btn_flashlight).isSelected) {
                findViewById<ZBarView>(R.id.scannerView).closeFlashlight()
                findViewById<HighlightedImageView>(R.id.btn_flashlight).setImageResource(R.mipmap.icon_flashlight_normal)
            } else {
                findViewById<ZBarView>(R.id.scannerView).openFlashlight()
                findViewById<HighlightedImageView>(R.id.btn_flashlight).setImageResource(R.mipmap.icon_flashlight_selected)
            }

            findViewById<HighlightedImageView>(R.id.btn_flashlight).isSelected = !findViewById<HighlightedImageView>(R.id.btn_flashlight).isSelected
        }

        // Transparent status bar with light icons over the camera preview.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.transparentStatusBar()
        immersionBar.init()
    }

    override fun start() {
        requestCodeQRCodePermissions()
    }

    public override fun onResume() {
        super.onResume()
        // Starts decoding and draws the scan box each time the screen returns.
        findViewById<ZBarView>(R.id.scannerView).startCamera()
        findViewById<ZBarView>(R.id.scannerView).startSpotAndShowRect()
    }

    override fun onStop() {
        findViewById<ZBarView>(R.id.scannerView).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZBarView>(R.id.scannerView).onDestroy()
        mPresenter.detachView()
        super.onDestroy()
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A 200 millisecond buzz confirms that a code was accepted for lookup.
        vibrator.vibrate(200)
    }

    private fun startScan(){
        // Resumes decoding 3000 ms later; used after an empty decode and after a failed lookup.
        Handler().postDelayed({
            // A stopped screen leaves the camera closed; onResume starts spotting again.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) findViewById<ZBarView>(R.id.scannerView).startSpot()
        }, 1000*3)
    }

    private fun requestCodeQRCodePermissions() {
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Requests only when a permission is missing; if all are granted, the camera started in
        // onResume stands.
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, "扫描条形码需要打开相机和闪光灯的权限", requestCodeQRCodePermissions, *perms)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCodeQRCodePermissions == requestCode) {
            // Restarts the camera, because the start in onResume ran before the permission
            // existed.
            findViewById<ZBarView>(R.id.scannerView).stopCamera()
            findViewById<ZBarView>(R.id.scannerView).startCamera()
            findViewById<ZBarView>(R.id.scannerView).startSpotAndShowRect()
        }
    }
    /**
     * Blocks a second lookup until the delayed reset; lastBarCode holds the previous read for the
     * two-read check.
     */
    private var isPassed: Boolean = false
    private var lastBarCode = ""
    override fun onScanQRCodeSuccess(result: String?) {
        // Stopping here keeps further decodes from arriving while this one is handled; every
        // branch restarts spotting, immediately or after a delay.
        findViewById<ZBarView>(R.id.scannerView).stopSpot()
        var barCode = result ?: ""
        if (barCode.isNotEmpty()) {
            // Example: reading "A" stores it and spots again, a second "A" starts the lookup,
            // while "B" in between replaces the stored code. A read while isPassed is true only
            // updates lastBarCode.
            if(lastBarCode == barCode && !isPassed){
                vibrate()
                isPassed=true
                mPresenter.searchGoods(barCode)
                // Spotting resumes (unless the screen has stopped meanwhile) and the guard and the
                // last code are cleared after three seconds whatever the lookup result, while a
                // failed lookup also schedules startScan.
                Handler().postDelayed({
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) findViewById<ZBarView>(R.id.scannerView).startSpot()
                    isPassed=false
                    lastBarCode = ""
                }, 1000*3)
            }else{
                lastBarCode = barCode
                findViewById<ZBarView>(R.id.scannerView).startSpot()
            }
        } else {
            // A null or empty result shows a failure toast and retries after three seconds.
            showToast("扫码失败")
            startScan()
        }
    }

    /**
     * Appends the dark-environment hint once and removes it by cutting the text at the hint's
     * first index, which drops anything after it; "Align" plus the hint goes back to "Align".
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        val tipText = findViewById<ZBarView>(R.id.scannerView).scanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                findViewById<ZBarView>(R.id.scannerView).scanBoxView.tipText = tipText + ambientBrightnessTip
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                var tip = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                findViewById<ZBarView>(R.id.scannerView).scanBoxView.tipText = tip
            }
        }
    }

    /**
     * Only informs the user; there is no retry.
     */
    override fun onScanQRCodeOpenCameraError() {
        showToast("相机初始化失败，请检查权限设置！")
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_scanner
    }

    companion object {
        /**
         * A null context returns without starting anything.
         */
        fun open(context: Context?) {
            val intent = Intent(context ?: return, ScannerActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun loadGoodsDetailSuccess(data: ScanCodeResult){
        // isSingle 0 opens one item's detail. A null goodsId or a null list opens nothing, and
        // scanning resumes through the delayed reset.
        if (data.isSingle==0) {
            //进入详情
            data.detail?.goodsId?.let { CommodityDetailActivity.open(this, it) }
        } else {
            //进入搜索结果界面
            data.list?.let {
                val products = arrayListOf<Product>()
                // Copied into an ArrayList, the type SearchActivity.open is given here.
                products.addAll(it)
                SearchActivity.open(this, products)
            }
        }
    }

    override fun loadGoodsDetailFailure(){
        // Schedules a rescan in addition to the reset already pending from onScanQRCodeSuccess.
        startScan()
    }

    override fun searchGoodsNoResult(barCode:String){
        // Null data from the presenter means no goods match, so the code is shown on the no-result
        // screen.
        ScannerResultActivity.open(this, barCode)
    }
}
