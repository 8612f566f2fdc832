/*
 * Tests StartScreen, the splash built with `create()` only. With the default or a recent WebView,
 * it starts MainActivity after a second of main-looper time and finishes. For three provider
 * packages at version 49, it shows the version and an update button instead of handing over. The
 * button opens the store via a market URI, or the Play web page when only a browser can take the
 * intent.
 */
package com.example.test_veb_view_1

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    /**
     * With no provider, Robolectric's default WebView package stays; `version` applies only when a
     * provider is given.
     */
    private fun start(provider: String? = null, version: String = "49.0.2623.105"): StartScreen {
        if (provider != null) {
            ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = provider; versionName = version })
        }
        return Robolectric.buildActivity(StartScreen::class.java).create().get()
    }

    /**
     * Advances the main looper's fake clock, running every post due within that time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Class name of the activity started after one more second, or null if none.
     */
    private fun openedAfterSplash(screen: StartScreen): String? {
        idle(1000)
        return shadowOf(screen).nextStartedActivity?.component?.className
    }

    private fun clickUpdate(screen: StartScreen): String? {
        screen.findViewById<View>(R.id.button).performClick()
        // Data URI of the intent that the button click started.
        return shadowOf(screen).nextStartedActivity.dataString
    }

    @Test
    fun splashHandsOverToMainActivityAfterOneSecond() {
        val screen = start()
        assertEquals("app-portal.example", screen.findViewById<TextView>(R.id.textview).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.imageView).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.button).visibility)
        // 999 ms is not enough to hand over; the extra 1000 ms in `openedAfterSplash` is.
        idle(999)
        assertNull(shadowOf(screen).peekNextStartedActivity())
        assertEquals(MainActivity::class.java.name, openedAfterSplash(screen))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun oldProviderAsksForUpdate() {
        // Each listed package at the default version 49 gets the update screen; a fresh activity
        // is built for each.
        for (provider in listOf("com.android.webview", "com.google.android.webview", "com.android.chrome")) {
            val screen = start(provider)
            val text = screen.findViewById<TextView>(R.id.textview).text.toString()
            assertTrue(text, text.endsWith("\nТекущая версия 49.0.2623.105"))
            assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.imageView).visibility)
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.button).visibility)
            assertNull(openedAfterSplash(screen))
        }
    }

    @Test
    fun version50AndUnknownProviderHandOver() {
        // Version 50 of a listed provider and an unlisted package both pass straight through.
        assertEquals(MainActivity::class.java.name, openedAfterSplash(start("com.google.android.webview", "50.0.2661.86")))
        assertEquals(MainActivity::class.java.name, openedAfterSplash(start("org.example.webview")))
    }

    @Test
    fun updateButtonOpensStore() {
        assertEquals("market://details?id=com.google.android.webview", clickUpdate(start("com.android.webview")))
    }

    @Test
    fun updateButtonFallsBackToStorePageWithoutMarketApp() {
        val page = "https://play.google.com/store/apps/details?id=com.google.android.webview"
        val app = RuntimeEnvironment.getApplication()
        // Only the https store page resolves, to a browser; with activity checking on, the market
        // intent has no resolver, so the button falls back to the page.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(page)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(app).checkActivities(true)
        assertEquals(page, clickUpdate(start("com.android.webview")))
    }
}
