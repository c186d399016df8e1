package com.zalvera.supplier

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.stubserver.MarketServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import q.rorbin.badgeview.Badge
import java.net.URI
import java.time.Duration

/**
 * The stand-in server on the ports the build's BuildConfig names, started fresh for each test, with
 * a fresh EventBus: screens of earlier tests are never destroyed and would still get the events.
 */
fun startServer(): MarketServer = MarketServer().apply {
    // Clearing the static field makes the next EventBus.getDefault() build a new bus, so it has to
    // happen before any screen of this test registers.
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    // The ports come from the BuildConfig URLs, so those URLs must name their ports explicitly:
    // URI.getPort gives -1 without one.
    start(URI(BuildConfig.DOMAIN_NAME).port, URI(BuildConfig.IMAGE_DOMAIN_NAME).port)
}

/** Runs the main looper (and its delayed messages up to [clockMs] ahead) until [done] holds: requests answer on other threads. */
fun waitUntil(timeoutMs: Long = 10000, clockMs: Long = 0, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    val looper = shadowOf(Looper.getMainLooper())
    while (true) {
        // idleFor also advances the looper clock, so messages posted with a delay run; plain
        // idle() runs only what is already due.
        if (clockMs > 0) looper.idleFor(Duration.ofMillis(clockMs)) else looper.idle()
        if (done()) return
        // The timeout is measured in wall-clock time, not looper time, because answers come from
        // real threads.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(10)
    }
}

/** Signs the seeded customer in as the app keeps it after a login: SMS code, then login. */
fun signIn(server: MarketServer, phone: String = "13800138000") {
    val http = OkHttpClient()
    // The code must be sent first: lastSmsCode reads what the server generated for this phone. The
    // response is only closed.
    http.newCall(Request.Builder().url(BuildConfig.DOMAIN_NAME + "commonApi/sendMessage?phone=$phone").build()).execute().close()
    val body = """{"phone":"$phone","code":"${server.lastSmsCode(phone)}","device":"test"}"""
    val response = http.newCall(Request.Builder().url(BuildConfig.DOMAIN_NAME + "commonApi/login")
            .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute()
    // A refused login has no "data" object, so this line throws instead of leaving stale ids
    // behind.
    val data = JsonParser().parse(response.body()!!.string()).asJsonObject["data"].asJsonObject
    CommonData.customerId = data["customerId"].asString
    CommonData.areaId = data["areaId"].asString
    CommonData.token = data["token"].asString
}

/** Every visible text under [view], in layout order. */
fun texts(view: View): List<String> {
    // A hidden view hides everything under it, so its subtree is skipped. Ancestors above the view
    // passed in are not checked.
    if (view.visibility != View.VISIBLE) return emptyList()
    // Empty texts are left out, so hint-only or blank fields add no entries.
    val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
    return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Shadowed dialogs stay listed after dismissal, so only the latest one still showing counts.
 */
fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

/** The screen of [type] as the app's own open() starts it: [open] gets the screen it is opened from. */
fun <T : Activity> openedBy(type: Class<T>, open: (Context) -> Unit): T {
    // The bare host only records the intent that open() starts. The target is then built from that
    // intent, extras included.
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    open(host)
    return Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup().get()
}

/** The number of the badge on [view] (ThirdPartyExtensions keeps it in the view's tag), null without one. */
fun badgeNumber(view: View): Int? = (view.tag as? Badge)?.badgeNumber

/** A store of the stand-in server ("goods", "classifies", "brands", "areas", or "d", its seed data), for tests that need other data than its data file holds. */
@Suppress("UNCHECKED_CAST")
fun <T> serverStore(server: MarketServer, name: String): T {
    // The private field names are looked up at runtime, so renaming them in the server breaks
    // these tests only when they run.
    val market = MarketServer::class.java.getDeclaredField("market").apply { isAccessible = true }.get(server)
    return market.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(market) as T
}

/** The stand-in server's goods, for tests that need more of them than its data file holds. */
fun serverGoods(server: MarketServer): MutableMap<String, JsonObject> = serverStore(server, "goods")
