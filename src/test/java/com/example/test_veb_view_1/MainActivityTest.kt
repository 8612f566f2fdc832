/*
 * Drives MainActivity under Robolectric, where the WebView loads nothing, so each test plays the
 * host's part itself. It calls the WebViewClient and WebChromeClient callbacks that the activity
 * installed, in page order, and then checks what the activity shows. Main-frame errors swap the
 * WebView for an error text, and the next clean page swaps them back. The tests also check links
 * to other schemes, swipe-to-reload and back handling. JUnit builds a fresh instance per test, so
 * every test starts from a newly set-up activity.
 */
package com.example.test_veb_view_1

import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.*
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.Date
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The URL the activity loads; `request` treats only this exact URL as the main frame.
     */
    private val page = "https://app-portal.example"
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webview)
    private val text = activity.findViewById<TextView>(R.id.textview)
    /**
     * Read from the shadow after setup, so it is the client the activity installed; tests call its
     * callbacks directly.
     */
    private val client = shadowOf(webView).webViewClient

    /**
     * A minimal request whose main-frame flag is true only for `page`, so URLs such as
     * `$page/app.js` count as subresources.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = url == page
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A bare HTML response with no body stream, handed over as the HTTP error response.
     */
    private val response = WebResourceResponse("text/html", "utf-8", null)
    /**
     * A host-lookup failure used as the network error in `onReceivedError`.
     */
    private val failure = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    /** The host's part: the page starts, meets the given errors and finishes. */
    private fun load(errors: () -> Unit = {}) {
        client.onPageStarted(webView, page, null)
        errors()
        client.onPageFinished(webView, page)
    }

    /**
     * With null, the WebView must be visible and the text hidden; otherwise the reverse, and the
     * text must start with the message, which is printed if the check fails.
     */
    private fun assertShown(error: String?) {
        assertEquals(if (error == null) View.VISIBLE else View.INVISIBLE, webView.visibility)
        assertEquals(if (error == null) View.INVISIBLE else View.VISIBLE, text.visibility)
        if (error != null) assertTrue(text.text.toString(), text.text.startsWith(error))
    }

    @Test
    fun loadsPortalPage() {
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.settings.cacheMode)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        // The WebView stays invisible until a page has finished.
        assertEquals(View.INVISIBLE, webView.visibility)
        val frame = activity.findViewById<View>(R.id.frameLayout)
        // Progress below 100 shows the frame holding the progress bar; progress 100 sets it to
        // GONE.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        assertEquals(40, activity.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(View.VISIBLE, frame.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, frame.visibility)
        load()
        assertShown(null)
    }

    @Test
    fun mainPageErrorsShowTheirTextUntilTheNextPage() {
        // Both errors come from subresources, so the finished page is still shown.
        load {
            client.onReceivedHttpError(webView, request("$page/logo.png"), response)
            client.onReceivedError(webView, request("$page/app.js"), failure)
        }
        assertShown(null)
        // Each `load` is a new page, so each error text replaces the one from the page before.
        load { client.onReceivedHttpError(webView, request(page), response) }
        assertShown("Сервер сообщил об ошибке!")
        load { client.onReceivedError(webView, request(page), failure) }
        assertShown("Невозможно подключиться к серверу!")
        val certificate = SslCertificate("CN=app-portal.example", "CN=Test CA", Date(), Date())
        val ssl = SslError(SslError.SSL_UNTRUSTED, certificate, page)
        var cancels = 0
        val handler = object : SslErrorHandler() { override fun cancel() { cancels++ } }
        // Two SSL errors on one page: each callback cancels the handler, so `cancels` reaches 2.
        load { repeat(2) { client.onReceivedSslError(webView, handler, ssl) } }
        assertShown("Ошибка SSL сертификата сервера!")
        assertEquals(2, cancels)
        assertTrue(text.text.endsWith("\n\n1"))
        // A page with no errors hides the text and shows the WebView again.
        load()
        assertShown(null)
    }

    @Test
    fun otherSchemesGoToOutsideApps() {
        // Both http and https portal links return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("http://app-portal.example/news")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("$page/news")))
        for ((link, opened) in listOf(
            "tel:+70000000000" to "tel:+70000000000",
            "intent://scan/?target_url=https%3A%2F%2Fexample.org%2Fa#Intent;end" to "https://example.org/a")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(link)))
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(opened, intent.dataString)
            assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
    }

    @Test
    fun linkWithNoAppDoesNothing() {
        // With this flag, Robolectric finds no activity for the mailto intent; the call still
        // returns true, and nothing is started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:info@app-portal.example")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun swipeReloadsAndSpinnerStopsWhenPageFinishes() {
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Set first, so the test can see the finished page turn the spinner off.
        swipe.isRefreshing = true
        // A pull calls this listener when its spinner animation ends, which Robolectric does not draw.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The pull must reload the current page exactly once.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        load()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun backGoesThroughHistoryThenCloses() {
        // Two entries make exactly one step back possible.
        shadowOf(webView).pushEntryToHistory(page)
        shadowOf(webView).pushEntryToHistory("$page/news")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // After one `goBack`, the WebView is at its first entry, so this press only shows the
        // toast; the next press within two seconds finishes.
        activity.onBackPressed()
        assertEquals("Для выхода нажмите кнопку \"назад\" еще раз.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun secondBackAfterTwoSecondsAsksAgain() {
        // Both presses show a toast, because after 2001 ms the second press counts as a new first
        // press.
        activity.onBackPressed()
        Thread.sleep(2001) // the app reads the wall clock, which Robolectric does not fake for it
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
