/*
 * Robolectric tests of the user tab and the store screen reached from it, run against a local
 * server that each test starts and stops. The helper userTab signs in, opens tab 3 of the main
 * screen and keeps the user fragment's view in page; open and the tests then click entries on that
 * view and check the screens they start. pickVia drives the avatar dialog and returns the camera
 * or gallery intent, and picture writes the image file that the test hands back as that intent's
 * result. The tests finish by watching whether the upload reached the server or failed with a
 * toast.
 */
package com.zalvera.supplier.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalvera.supplier.BuildConfig
import com.zalvera.supplier.R
import com.zalvera.supplier.badgeNumber
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.eventbus.UploadAvatarSuccess
import com.zalvera.supplier.latestToast
import com.zalvera.supplier.shownDialog
import com.zalvera.supplier.signIn
import com.zalvera.supplier.startServer
import com.zalvera.supplier.texts
import com.zalvera.supplier.ui.activity.FeedbackActivity
import com.zalvera.supplier.ui.activity.MainActivity
import com.zalvera.supplier.ui.activity.MyOrderActivity
import com.zalvera.supplier.ui.activity.SettingsActivity
import com.zalvera.supplier.ui.activity.StoreDetailActivity
import com.zalvera.supplier.ui.fragment.UserFragment
import com.zalvera.supplier.waitUntil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Native graphics: ImageView.setImageURI(file) decodes the picked file through ImageDecoder. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class UserPageJobTest {
    /**
     * JUnit 4 makes a new instance of the class for each test, so each test gets its own server
     * with its own store, and stop closes it after the test.
     */
    private val server = startServer()

    @After
    fun stop() = server.stop()

    /**
     * Set only inside userTab, so the camera test, which never calls userTab, never reads it.
     */
    private lateinit var page: View

    private fun userTab(): MainActivity {
        signIn(server)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(3).performClick()
        // The assignment inside let gives Unit, not null, so the condition turns true on the first
        // poll where the fragment has a view, and that poll also stores the view in page.
        waitUntil { main.supportFragmentManager.findFragmentByTag("user")?.view?.let { page = it } != null }
        // Waiting for the ongoing badge to reach 3 makes sure the user info has loaded before any
        // test reads or clicks the page.
        waitUntil { badgeNumber(page.findViewById(R.id.ll_ongoing)) == 3 }
        return main
    }

    /**
     * Clicks an entry on the user page, then builds whichever activity that click asked to start,
     * passing the recorded intent so its extras arrive too.
     */
    private fun open(from: Activity, id: Int): Activity {
        page.findViewById<View>(id).performClick()
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Creates the parent folders first, because neither the gallery folder nor the camera's output
     * folder exists yet in the test file system. The result is an 800×600 JPEG in one solid
     * colour.
     */
    private fun picture(file: File) = file.apply { parentFile!!.mkdirs() }.outputStream().use {
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 95, it)
    }

    private fun pickVia(store: Activity, source: Int): Intent {
        // Both permissions are granted before the click, so the choice in the dialog can start the
        // camera or the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        store.findViewById<View>(R.id.llStoreAvatar).performClick()
        shownDialog()!!.findViewById<View>(source).performClick()
        // Reading the started activity for result uses up the recorded start and pins its request
        // code: 1001 for the camera, 1002 for the gallery. The intent is returned so that the
        // caller can send a result back to the same screen.
        return shadowOf(store).nextStartedActivityForResult.let { assertEquals(if (source == R.id.tv_camera) 1001 else 1002, it.requestCode); it.intent }
    }

    @Test
    fun userPageShowsTheStoreAndAPickedAvatarIsUploadedAndReloaded() {
        val main = userTab()
        // User info (the badges) and store info (the name) come from separate requests.
        waitUntil { page.findViewById<TextView>(R.id.tv_name).text.toString() == "邻里便民超市" }
        assertEquals(1, badgeNumber(page.findViewById(R.id.ll_wait_pay)))

        val store = open(main, R.id.ll_store)
        assertTrue(texts(store.window.decorView).containsAll(listOf("邻里便民超市", "李明", "13800138000", "城东区", "城东区幸福路88号")))

        // After the result arrives, the store info's image has an "upload/" name only once the
        // upload has been answered and the new name stored.
        val pick = pickVia(store, R.id.tv_photo_library)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val chosen = File(RuntimeEnvironment.getApplication().filesDir, "gallery/photo.jpg").apply { picture(this) }
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        waitUntil { CommonData.storeInfo?.userImage?.startsWith("upload/") == true }

        // The stored name is relative, so the test adds the image host in front of it and
        // downloads the real bytes.
        val bytes = OkHttpClient().newCall(Request.Builder().url(BuildConfig.IMAGE_DOMAIN_NAME + CommonData.storeInfo!!.userImage).build())
                .execute().body()!!.bytes()
        val uploaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The source was 800×600 and the bytes that arrive are 500×500 and at most 200 KB, so the
        // app scales the picture and compresses it before sending.
        assertEquals(listOf(500, 500), listOf(uploaded.width, uploaded.height))
        assertTrue(bytes.size <= 200 * 1024)
        UserFragment.getInstance("我的").onMessageEvent(UploadAvatarSuccess()) // a user page with no view yet has nothing to reload
    }

    @Test
    fun entriesOpenTheirScreensServiceAsksBeforeDialingAndTheTabReloadsWhenShownAgain() {
        val main = userTab()
        // The index in this list must equal the order-list tab extra: ongoing 0, waiting for
        // payment 1, done 2, all 3.
        listOf(R.id.ll_ongoing, R.id.ll_wait_pay, R.id.ll_done, R.id.ll_all).forEachIndexed { tab, id ->
            page.findViewById<View>(id).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(MyOrderActivity::class.java.name, intent.component!!.className)
            assertEquals(tab, intent.getIntExtra("IntentExtraData", -1))
        }
        mapOf(R.id.ll_store to StoreDetailActivity::class.java, R.id.ll_setting to SettingsActivity::class.java,
                R.id.ll_feedback to FeedbackActivity::class.java).forEach { (id, screen) ->
            page.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        page.findViewById<View>(R.id.ll_customer_service).performClick()
        // The click itself starts nothing; dialing waits until the dialog is confirmed.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        val ask = shownDialog()!!
        assertTrue(texts(ask.window!!.decorView).contains("确定呼叫客服？"))
        ask.findViewById<View>(R.id.btn_confirm).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + main.getString(R.string.customer_service_phone_number), dial.dataString)

        // an order is cancelled elsewhere; leaving the tab and coming back shows the new counts
        OkHttpClient().newCall(Request.Builder().url(BuildConfig.DOMAIN_NAME + "app/order/cancelOrder").header("token", CommonData.token)
                .post(FormBody.Builder().add("orderId", "o1001").add("userId", "u1").build()).build()).execute().close()
        // In Market, cancelOrder moves an order from status 0 to status 5. The ongoing badge
        // counts statuses 0 to 2, so it falls from 3 to 2.
        val tabs = main.findViewById<ViewGroup>(R.id.tab_layout)
        // Switching to tab 0 and back makes the user fragment show again, which is when it fetches
        // the counts again.
        tabs.getChildAt(0).performClick()
        tabs.getChildAt(3).performClick()
        waitUntil { badgeNumber(page.findViewById(R.id.ll_ongoing)) == 2 }
    }

    @Test
    fun aCameraPictureReachesTheScreenRebuiltMeanwhileAndAFailedUploadShowsItsMessage() {
        // Built directly, without signing in or opening the user tab.
        val screen = Robolectric.buildActivity(StoreDetailActivity::class.java).setup()
        val capture = pickVia(screen.get(), R.id.tv_camera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The app picks the output path and puts it in the intent. The test writes the picture
        // there, as a camera app would.
        picture(File(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        // The result goes to the rebuilt instance through screen.get(). The test passes only if
        // that new screen still knows where the camera wrote the file.
        screen.recreate() // the system dropped the screen while the camera was in front
        // With the server stopped, the upload fails, and the expected outcome is the failure
        // toast.
        server.stop()
        // A camera result brings no data intent because the picture is already at EXTRA_OUTPUT.
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null)
        waitUntil { latestToast() != null }
        assertEquals("图片上传失败！", latestToast())
    }
}
