/*
 * Tests the settings and feedback screens under Robolectric against the server from startServer.
 * Settings is reached from the user tab of MainActivity, and from there the tests check about-us,
 * the agreement pages, the cache size and clearing, and the feedback form's limits and submission.
 * open clicks a view and builds whatever activity the click started, loading it by class name from
 * the intent, so one helper serves every link. agreement goes through the dialog that ll_agreement
 * shows, and content waits for agreement text that arrives asynchronously.
 */
package com.zalvera.supplier.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalvera.supplier.R
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.latestToast
import com.zalvera.supplier.shownDialog
import com.zalvera.supplier.signIn
import com.zalvera.supplier.startServer
import com.zalvera.supplier.texts
import com.zalvera.supplier.ui.activity.FeedbackActivity
import com.zalvera.supplier.ui.activity.MainActivity
import com.zalvera.supplier.ui.activity.SettingsActivity
import com.zalvera.supplier.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsFeedbackJobTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun open(from: Activity, view: View): Activity {
        view.performClick()
        // The intent is read without waiting, so the click must start the activity at once.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun agreement(settings: Activity, choice: Int): Activity {
        settings.findViewById<View>(R.id.ll_agreement).performClick()
        return open(settings, shownDialog()!!.findViewById(choice))
    }

    private fun content(screen: Activity): String {
        // The agreement text loads asynchronously.
        waitUntil { screen.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() }
        return screen.findViewById<TextView>(R.id.tv_content).text.toString()
    }

    @Test
    fun fromTheUserPageSettingsShowAboutUsAndTheAgreementAndFeedbackIsSent() {
        signIn(server)
        // Cleared so that the wait below sees the info that opening the user tab loads.
        CommonData.aboutUsInfo = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fourth tab shows the fragment tagged "user".
        main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(3).performClick()
        waitUntil { CommonData.aboutUsInfo != null }
        val page = main.supportFragmentManager.findFragmentByTag("user")!!.view!!

        val settings = open(main, page.findViewById(R.id.ll_setting))
        SettingsActivity.open(null) // a detached page has no context: nothing opens
        // The cache size shows as a number with an optional K, M or G before B, e.g. "3.0KB" or
        // "0B".
        assertTrue(settings.findViewById<TextView>(R.id.tv_cache_value).text.matches(Regex("[0-9.]+[KMG]?B")))
        val about = texts(open(settings, settings.findViewById(R.id.ll_about_us)).window.decorView)
        assertTrue(about.toString(), about.containsAll(listOf("当前版本：1.2.3", "客服微信：xinghe_service", "客服邮箱：service@example.com", "客服电话：400-800-0000")))
        val terms = agreement(settings, R.id.tv_userAgreement)
        assertTrue(content(terms).contains("本平台为门店提供商品批发订货服务"))
        assertTrue(texts(terms.window.decorView).contains("用户使用协议"))

        val feedback = open(main, page.findViewById(R.id.ll_feedback))
        feedback.findViewById<EditText>(R.id.et_feedback).setText("希望增加更多进口零食")
        feedback.findViewById<View>(R.id.btn_commit).performClick()
        waitUntil { latestToast() == "提交成功" }
        // The success toast shows while the screen is still open; it finishes only after a delay.
        assertFalse(feedback.isFinishing)
        waitUntil(clockMs = 300) { feedback.isFinishing }
    }

    @Test
    fun clearingEmptiesBothCachesAndTheSheetAlsoOpensThePrivacyPolicy() {
        signIn(server)
        val app = RuntimeEnvironment.getApplication()
        // One file sits in a subfolder of the internal cache and one in the external cache.
        val files = listOf(File(app.cacheDir, "pictures/a.jpg"), File(app.externalCacheDir, "b.jpg"))
        // The files hold 1024 and 2048 bytes, which total 3072 and show as "3.0KB".
        files.forEachIndexed { i, f -> f.parentFile!!.mkdirs(); f.writeBytes(ByteArray((i + 1) * 1024)) }
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().let { screen ->
            val size = screen.findViewById<TextView>(R.id.tv_cache_value)
            assertEquals("3.0KB", size.text.toString())
            screen.findViewById<View>(R.id.ll_clear_cache).performClick()
            assertEquals("0B", size.text.toString())
            // Clearing deletes the files in both caches but keeps the cache directory itself.
            assertTrue(files.none { it.exists() } && screen.cacheDir.exists())

            val privacy = agreement(screen, R.id.tvPrivacy)
            assertTrue(content(privacy).contains("我们仅收集提供订货服务所需的手机号"))
            assertTrue(texts(privacy.window.decorView).contains("隐私政策"))
        }
    }

    @Test
    fun feedbackCountsCutsAt500EnablesFrom5WhateverTheMobileAndShowsARefusal() {
        signIn(server)
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val text = screen.findViewById<EditText>(R.id.et_feedback)
        val mobile = screen.findViewById<EditText>(R.id.et_mobile)
        val count = screen.findViewById<TextView>(R.id.tv_count)
        val commit = screen.findViewById<View>(R.id.btn_commit)

        text.setText("1234")
        mobile.setText("13800138000")
        assertEquals("4/500", count.text.toString())
        // Four characters are too few even with a mobile number.
        assertFalse(commit.isEnabled)
        text.setText("12345")
        mobile.setText("")
        // Five characters enable the button, and an empty mobile is accepted.
        assertTrue(commit.isEnabled)
        text.setText("好".repeat(501))
        // The text is cut at 500 characters, so 501 become 500 and the count reads "500/500".
        assertEquals(500, text.text.length)
        assertEquals("500/500", count.text.toString())
        assertTrue(commit.isEnabled)

        text.setText("     ")
        // Whitespace-only text passes the length rule, but on submit it is refused with a toast
        // and the screen stays open.
        commit.performClick()
        waitUntil { latestToast() != null }
        assertEquals("请填写反馈内容", latestToast())
        assertFalse(screen.isFinishing)
    }
}
