/*
 * Tests the barcode scanner screen under Robolectric by feeding decoded strings straight into
 * ZBarView.onFrame instead of using a camera. The tests pin down the screen's rules. Nothing is
 * looked up without camera and storage permission. A code is looked up only when the same value is
 * read twice in a row. After a lookup, frames are ignored for three seconds of main-looper time,
 * and a stopped screen ignores frames until it resumes. The answer picks the next screen: one good
 * opens CommodityDetailActivity, several open SearchActivity, none opens ScannerResultActivity,
 * and a failure shows a toast.
 */
package com.zalvera.supplier.scanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.zalvera.supplier.R
import com.zalvera.supplier.latestToast
import com.zalvera.supplier.startServer
import com.zalvera.supplier.texts
import com.zalvera.supplier.ui.activity.CommodityDetailActivity
import com.zalvera.supplier.ui.activity.ScannerActivity
import com.zalvera.supplier.ui.activity.ScannerResultActivity
import com.zalvera.supplier.ui.activity.SearchActivity
import com.zalvera.supplier.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanBarcodeJobTest {
    private val server = startServer()
    /**
     * The order matters, because the test compares it with the permissions the screen requests.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    @After
    fun stop() = server.stop()

    private fun granted(): ScannerActivity {
        // Granted before setup, so the screen finds the permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        return Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
    }

    private fun ScannerActivity.camera() = findViewById<ZBarView>(R.id.scannerView)

    /** The activity this one starts next, once a lookup has answered. */
    private fun next(activity: Activity): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * Advances the main looper's clock and runs tasks that fall due, so a three-second rest passes
     * without real waiting.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun askedForTheCameraThenAScannedCodeOpensItsGood() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<View>(R.id.ivScan).performClick()
        // The scanner is built from the intent the search screen's scan icon started.
        val activity = Robolectric.buildActivity(ScannerActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        assertEquals(perms.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Draining this intent means the later next(activity) sees only the intent from the
        // lookup.
        shadowOf(activity).nextStartedActivity // the system's permission screen
        activity.camera().onFrame("6970000000051")
        activity.camera().onFrame("6970000000051")
        shadowOf(Looper.getMainLooper()).idle()
        // Without permission, two equal reads start nothing and only show the camera failure
        // toast.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("相机初始化失败，请检查权限设置！", latestToast())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // One grant result is sent for each of the two requested permissions.
        activity.onRequestPermissionsResult(1, perms, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        activity.camera().onFrame("6970000000051")
        activity.camera().onFrame("6970000000051")
        val detail = next(activity)
        assertEquals(CommodityDetailActivity::class.java.name, detail.component!!.className)
        // Code 6970000000051 resolves to the single good g5.
        assertEquals("g5", detail.getStringExtra("IntentExtraData"))
    }

    @Test
    fun aCodeIsLookedUpWhenReadTwiceThenRestsThreeSeconds() {
        val activity = granted()
        activity.camera().onFrame("6970000000051")
        // Two different codes in a row do not match, so no lookup is made.
        activity.camera().onFrame("6970000000112")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        // This read matches the previous one, so a lookup runs and finds several goods.
        activity.camera().onFrame("6970000000112")
        val search = next(activity)
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // Opened with the goods, the search screen lists them at once.
        val results = Robolectric.buildActivity(SearchActivity::class.java, search).setup().get()
        assertTrue(texts(results.window.decorView).containsAll(listOf("清风软毛牙刷", "清风儿童牙刷")))

        // These reads fall inside the three-second rest, so nothing opens.
        activity.camera().onFrame("6970000000112")
        activity.camera().onFrame("6970000000112")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        pass(3)
        // After the rest, an empty read is reported as a failed scan.
        activity.camera().onFrame("")
        assertEquals("扫码失败", latestToast())
        activity.camera().onFrame("6970000000051")
        pass(3)
        // This pair, read after another rest, opens the good's details.
        activity.camera().onFrame("6970000000051")
        activity.camera().onFrame("6970000000051")
        assertEquals(CommodityDetailActivity::class.java.name, next(activity).component!!.className)
    }

    @Test
    fun aScreenLeftDuringTheRestKeepsItsCameraClosedUntilItComesBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // The controller is kept so the test can drive the screen's lifecycle.
        val screen = Robolectric.buildActivity(ScannerActivity::class.java).setup()
        val activity = screen.get()
        activity.camera().onFrame("6970000000051")
        activity.camera().onFrame("6970000000051")
        next(activity)
        screen.pause().stop() // the goods screen now covers it
        pass(3)
        // These reads come after the rest has passed, so only the stopped state keeps them from a
        // lookup.
        activity.camera().onFrame("6970000000051")
        activity.camera().onFrame("6970000000051")
        Thread.sleep(500) // time for a lookup to answer, were one made
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        // Once resumed, a matching pair is looked up again.
        screen.start().resume()
        activity.camera().onFrame("6970000000051")
        activity.camera().onFrame("6970000000051")
        assertEquals(CommodityDetailActivity::class.java.name, next(activity).component!!.className)
    }

    @Test
    fun anUnknownCodeOpensTheNoResultScreen() {
        val activity = granted()
        // A code the server does not know leads to the no-result screen with the code shown.
        activity.camera().onFrame("123456")
        activity.camera().onFrame("123456")
        val intent = next(activity)
        assertEquals(ScannerResultActivity::class.java.name, intent.component!!.className)
        val result = Robolectric.buildActivity(ScannerResultActivity::class.java, intent).setup().get()
        assertTrue(texts(result.window.decorView).contains("商品条码：123456"))
        for ((id, opens) in listOf(R.id.btnToScan to ScannerActivity::class, R.id.ivScan to ScannerActivity::class, R.id.ll_search to SearchActivity::class)) {
            result.findViewById<View>(id).performClick()
            // Each click's intent is taken here, so each assertion sees only that click's screen.
            assertEquals(opens.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aFailedLookupShowsTheErrorAndSpotsAgain() {
        val activity = granted()
        // With the server stopped, the lookup fails and shows the network error toast.
        server.stop()
        activity.camera().onFrame("6970000000051")
        activity.camera().onFrame("6970000000051")
        // The failure arrives asynchronously.
        waitUntil { latestToast() != null }
        assertEquals("网络连接异常，请检查网络", latestToast())
        // After a failed lookup the rest still applies, and the scanner then accepts reads again.
        pass(3)
        activity.camera().onFrame("")
        assertEquals("扫码失败", latestToast())
    }

    @Test
    fun lightDarknessTipAndBack() {
        val activity = granted()
        val light = activity.findViewById<ImageView>(R.id.btn_flashlight)
        light.performClick()
        // Each click toggles the flashlight icon between selected and normal.
        assertEquals(R.mipmap.icon_flashlight_selected, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertEquals(R.mipmap.icon_flashlight_normal, shadowOf(light.drawable).createdFromResId)

        val box = activity.camera().scanBoxView
        val tip = box.tipText
        activity.camera().onAmbientBrightness(true)
        // A second dark report does not append the hint twice.
        activity.camera().onAmbientBrightness(true)
        assertEquals(tip + "\n环境过暗，请打开闪光灯", box.tipText)
        // Normal brightness restores the original tip.
        activity.camera().onAmbientBrightness(false)
        assertEquals(tip, box.tipText)

        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
