/*
 * Sets up app-wide state when the process starts. onCreate first stores the application context in
 * a companion property, then installs MultiDex and configures the Logger library and
 * SmartRefreshLayout defaults in initConfig. Finally it registers lifecycle callbacks that write
 * activity creation, start and destruction to logcat through android.util.Log.
 */
package com.zalvera.supplier

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import android.util.Log
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlin.properties.Delegates

class MyApplication : Application() {



    /**
     * Only onCreated, onStart and onDestroy write anything, each logging the activity's fully
     * qualified class name under TAG. The other callbacks are left empty.
     */
    private val mActivityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: ${activity.componentName.className}")
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: ${activity.componentName.className}")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG, "onCreated: ${activity.componentName.className}")
        }

        override fun onActivityResumed(activity: Activity) {

        }


    }


    override fun onCreate() {
        super.onCreate()
        // This runs before any other setup, so code called from initConfig or later can read
        // MyApplication.context. Reading it before onCreate throws IllegalStateException, because
        // the delegate is Delegates.notNull.
        context = applicationContext
        MultiDex.install(this)
        initConfig()
        // Registering last means only activities created after configuration are tracked.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)

    }

    private fun initConfig() {
        // The strategy is handed to the adapter below. Because isLoggable rejects everything,
        // these settings never show in logcat.
        val formatStrategy: FormatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false) // (Optional) Whether to show thread info or not.
                .methodCount(0) // (Optional) How many method line to show.
                .methodOffset(7) // (Optional) Hides internal method calls up to offset.
                .tag("dyys") // (Optional) Global tag for every log.
                .build()
        // Logging is switched off entirely
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            // Returning false for every priority and tag turns Logger calls into no-ops. The Log.d
            // calls in this class do not go through Logger, so they still print.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
        // The library applies this initializer to each SmartRefreshLayout it sets up after this
        // call, so screens need no per-layout height setup.
        SmartRefreshLayout.setDefaultRefreshInitializer(object : DefaultRefreshInitializer {
            override fun initialize(context: Context, layout: RefreshLayout) {
                layout.setHeaderHeight(120f)
                layout.setFooterHeight(100f)
                //是否在加载的时候禁止内容的一切手势操作
                layout.setDisableContentWhenLoading(false)
            }
        })

        // MaterialHeader is created as the default header for each layout. Turning off header
        // translation keeps the content still while pulling, so the header draws over the content
        // instead of pushing it down.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(object : DefaultRefreshHeaderCreator {
            override fun createRefreshHeader(context: Context, layout: RefreshLayout): MaterialHeader {
                layout.setEnableHeaderTranslationContent(false)
                return MaterialHeader(context)
            }
        })
    }


    companion object {


        var TAG = "MyApplication"

        /**
         * This is writable only inside the class, and it is set once in onCreate.
         */
        var context: Context by Delegates.notNull()
            private set
    }
}
