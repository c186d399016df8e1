/*
 * Checks that the manifest's launcher runs under MyApplication and opens LoginActivity. It then
 * starts that activity from the launch intent against a fresh MarketServer and waits for a dialog,
 * expecting "获取验证码" on the screen and "同意" in the dialog.
 */
package com.zalvera.supplier

import android.app.Activity
import com.zalvera.supplier.ui.activity.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun manifestLauncherOpensTheLoginScreenThroughMyApplication() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // The dialog appears only after main-looper work has run, so the check polls instead of
        // reading it right after setup.
        waitUntil { shownDialog() != null }
        val screen = texts(activity.window.decorView)
        assertTrue(screen.toString(), screen.contains("获取验证码"))
        assertTrue(texts(shownDialog()!!.window!!.decorView).contains("同意"))
    }
}
