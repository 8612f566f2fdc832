/*
 * Runs the app from its launcher intent and follows each activity that the current one starts,
 * until none is started. Each step builds the activity, idles the main looper one second, then
 * prints its name and whether it finished. For a screen with a WebView, the page it was told to
 * load is started, brought to 100 percent and finished before the views are printed. Views are
 * printed depth-first by their R.id name, with visibility and any text.
 */
package com.example.test_veb_view_1

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * The start command (see README), not a test: starts the app from its launcher intent with Robolectric
 * as the device and prints each screen. -Dwebview=package:versionName sets the installed WebView.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // Splits at the first colon into package and versionName; the destructuring needs both
        // parts, so a value without a colon throws.
        System.getProperty("webview")?.split(":", limit = 2)?.let { (name, version) ->
            ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = name; versionName = version })
        }
        val app = RuntimeEnvironment.getApplication()
        // The loop starts at the launcher intent and follows each intent the current activity
        // started, ending when there is none.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // One second of fake time lets delayed posts, such as the splash handover, run before
            // printing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            println("== ${type.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
            activity.findViewById<WebView>(R.id.webview)?.let { webView ->
                // The host's part: the page that the WebView was told to load starts and finishes.
                val url = shadowOf(webView).lastLoadedUrl
                println("WebView loads $url")
                shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
                shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
                shadowOf(webView).webViewClient.onPageFinished(webView, url)
            }
            printViews(activity.window.decorView)
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun printViews(view: View) {
        // Finds the R.id field whose value equals the view's id; views without a match print
        // nothing, but their children are still visited.
        R.id::class.java.fields.firstOrNull { it.getInt(null) == view.id }?.let {
            val text = if (view is TextView) " \"${view.text}\"" else ""
            // VISIBLE, INVISIBLE and GONE are 0, 4 and 8, so dividing by 4 gives index 0, 1 or 2.
            println("${it.name}: ${arrayOf("VISIBLE", "INVISIBLE", "GONE")[view.visibility / 4]}$text")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
    }
}
