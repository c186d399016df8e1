/*
 * Tests the login screen. It covers the first-launch consent popup and its links, sending and
 * checking the SMS code, a login kept across launches, an expired token, and both ways of signing
 * out. Each test builds LoginActivity with launch(), finds the popup with consent(), and reads
 * started screens with opened(), which also checks the target class. tap() presses link words and
 * relies on the native text layout that the class annotation turns on. The SMS code is read back
 * from the test server.
 */
package com.zalvera.supplier.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.zalvera.supplier.R
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.latestToast
import com.zalvera.supplier.signIn
import com.zalvera.supplier.startServer
import com.zalvera.supplier.ui.activity.LoginActivity
import com.zalvera.supplier.ui.activity.MainActivity
import com.zalvera.supplier.ui.activity.SettingsActivity
import com.zalvera.supplier.ui.activity.UserAgreementActivity
import com.zalvera.supplier.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Native graphics: the link taps need text layouts that measure like a device's. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    private val server = startServer()
    /**
     * The number that has an account on the test server. Another valid number, 13900000000, is
     * refused in the third test.
     */
    private val phone = "13800138000"

    @After
    fun stop() = server.stop()

    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** The consent popup, found by its agree button among the shown dialogs. */
    private fun consent() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.btnAgree) != null }

    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)

    private fun opened(activity: Activity, screen: Class<*>): Intent {
        // Takes the next started intent off the activity's queue, so each call uses up one start.
        // Without a new start the intent is null, and reading component then fails.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return intent
    }

    /** Touches [tv] down and up in the middle of [word], as a finger on a link would. */
    private fun tap(tv: TextView, word: String) {
        // Finds the offset of the word's middle character: for "《隐私政策》" (6 characters), that is
        // its index + 3. From the layout come the offset's line, an x from the character's left
        // edge plus the left padding, and a y at the line's middle plus the top padding.
        val off = tv.text.indexOf(word) + word.length / 2
        val line = tv.layout.getLineForOffset(off)
        val x = tv.layout.getPrimaryHorizontal(off) + tv.totalPaddingLeft
        val y = (tv.layout.getLineTop(line) + tv.layout.getLineBottom(line)) / 2f + tv.totalPaddingTop
        // A down and an up at the same point form a tap on the link span under it.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    @Test
    fun firstLaunchAgreeSignInWithTheSmsCodeAndStaySignedIn() {
        val login = launch()
        waitUntil { consent() != null }
        consent()!!.findViewById<View>(R.id.btnAgree).performClick()
        waitUntil(clockMs = 300) { consent() == null }

        login.v<TextView>(R.id.et_mobile).text = phone
        login.v<View>(R.id.btn_send_sms).performClick()
        // The countdown text appears only after the send request succeeded, so the server holds a
        // code by then.
        waitUntil { login.v<TextView>(R.id.btn_send_sms).text.startsWith("重新发送") }
        login.v<TextView>(R.id.et_sms_code).text = server.lastSmsCode(phone)
        login.v<View>(R.id.btn_login).performClick()
        waitUntil { login.isFinishing }
        opened(login, MainActivity::class.java)
        assertEquals("u1", CommonData.customerId)
        assertEquals("a1", CommonData.areaId)

        // Restart: the kept login validates and goes straight to the main screen, without the popup.
        val again = launch()
        // Opening MainActivity from the kept login takes some time, so this wait allows it a
        // longer clock.
        waitUntil(clockMs = 200) { again.isFinishing }
        opened(again, MainActivity::class.java)
        assertNull(consent())
    }

    @Test
    fun agreementLinksOpenTheirPagesAndRejectClosesLogin() {
        val login = launch()
        // tap() needs both text layouts, and each one exists only after its view has been laid
        // out.
        waitUntil { consent() != null && login.v<TextView>(R.id.tvUserAgreement).layout != null }
        val popupText = consent()!!.findViewById<TextView>(R.id.tvContent)
        waitUntil { popupText.layout != null }
        for (tv in listOf(popupText, login.v<TextView>(R.id.tvUserAgreement))) {
            tap(tv, "《用户使用协议》")
            assertEquals("syxy", opened(login, UserAgreementActivity::class.java).getStringExtra("IntentExtraData"))
            tap(tv, "《隐私政策》")
            assertEquals("yszc", opened(login, UserAgreementActivity::class.java).getStringExtra("IntentExtraData"))
        }
        // Rejecting closes login and leaves isFirstLaunch false.
        consent()!!.findViewById<View>(R.id.btnReject).performClick()
        assertTrue(login.isFinishing)
        assertFalse(CommonData.isFirstLaunch)
    }

    @Test
    fun smsCodeNeedsAValidNumberCountsDownAndLoginNeedsTheRightCode() {
        CommonData.isFirstLaunch = true
        val login = launch()
        val mobile = login.v<TextView>(R.id.et_mobile)
        val code = login.v<TextView>(R.id.et_sms_code)
        val send = login.v<TextView>(R.id.btn_send_sms)
        val submit = login.v<View>(R.id.btn_login)

        // Ten digits are refused locally with a toast, so the send button stays enabled. The login
        // button stays off while the number is invalid, even with a six-digit code.
        mobile.text = "1380013800"
        send.performClick()
        assertEquals("请输入正确的手机号", latestToast())
        assertTrue(send.isEnabled)
        code.text = "123456"
        assertFalse(submit.isEnabled)

        mobile.text = "13900000000" // valid, but no account: the request fails
        assertTrue(submit.isEnabled)
        send.performClick()
        // The button is off while the request is out and comes back on after the failure.
        assertFalse(send.isEnabled)
        waitUntil { send.isEnabled }
        assertEquals("该手机号未开通账号", latestToast())

        mobile.text = phone
        send.performClick()
        waitUntil { send.text.startsWith("重新发送（") }
        assertFalse(send.isEnabled)
        // Runs the main looper 90 s ahead, past the countdown. The button then shows its plain
        // text again and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        assertEquals("重新发送", send.text)
        assertTrue(send.isEnabled)

        code.text = ""
        assertFalse(submit.isEnabled)
        // Chooses a code that cannot match the one that was sent.
        code.text = if (server.lastSmsCode(phone) == "000000") "111111" else "000000"
        submit.performClick()
        waitUntil { latestToast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertEquals("", CommonData.token)
    }

    @Test
    fun invalidTokenStaysOnLoginAndSignOutReturnsToIt() {
        CommonData.isFirstLaunch = true
        signIn(server)
        CommonData.token = "expired"
        val login = launch()
        waitUntil { latestToast() == "登录已失效，请重新登录" }
        // Idling another 300 ms checks that no screen starts late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)

        // An answer with errorCode 201 on the main screen signs out.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { CommonData.token.isEmpty() }
        assertEquals("", CommonData.customerId)
        // Signing out clears the session and starts login with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue(opened(main.get(), LoginActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        main.destroy()

        signIn(server)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.v<View>(R.id.btn_logout).performClick()
        // Logout clears all three values before the login screen is checked.
        assertEquals(listOf("", "", ""), listOf(CommonData.customerId, CommonData.areaId, CommonData.token))
        opened(settings, LoginActivity::class.java)
    }
}
