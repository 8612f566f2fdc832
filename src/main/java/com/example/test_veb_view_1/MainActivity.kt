/*
 * Hosts the web app in a WebView whose client keeps http and https links inside the view and sends
 * any other scheme to an external app. For the current page it records HTTP, connection and SSL
 * errors, and when loading finishes it shows either the page or the error text. A WebChromeClient
 * drives the progress bar, a pull-to-refresh gesture reloads the page, and the back button steps
 * through WebView history before a two-press exit.
 */
package com.example.test_veb_view_1

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
// нам не нужен тайтл оснастки в виде названия приложения, вызываем служебное слово super - чтобы обратиться к методу системных классов и их наследников
        setContentView(R.layout.activity_main_swipe)
        supportActionBar?.hide()
        val webview = findViewById<WebView>(R.id.webview)
        val tview = findViewById<TextView>(R.id.textview)
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val pbar = findViewById<ProgressBar>(R.id.progressBar)
        val fl = findViewById<FrameLayout>(R.id.frameLayout)

        // WebChromeClient reports progress from 0 to 100, so with this max each reported value
        // maps directly onto the bar.
        pbar.max = 100

        // Stays hidden until onPageFinished finds no recorded error, so a failed load never shows
        // a partial page.
        webview.visibility = View.INVISIBLE

        // Err, Url and sslErrorCount are per-page state. onPageStarted resets them, and onPageFinished
        // uses Err to choose between showing the page and showing the error text.
        webview.webViewClient = object : WebViewClient() {
            var sslErrorCount = 0
            var Err = ""
            var Url = ""
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                val schemechk = (url.scheme == "http" || url.scheme == "https")
                var uri = url
                // Для ссылок intent:// берём адрес из параметра target_url, если он есть
                if (url.scheme == "intent") {
                    url.getQueryParameter("target_url")?.let { uri = Uri.parse(it) }
                }
                // Returning false lets the WebView load the link itself.
                if (schemechk) {
                    return false
                } else {
                    try
                    {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                    }
                    catch (e: ActivityNotFoundException)
                    {
                    }
                    // Returning true tells the WebView not to load the link, even when no app
                    // handled it and the exception was ignored.
                    return true
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                sslErrorCount = 0
                Err = ""
                Url = url
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                // Only errors for the URL that onPageStarted recorded are counted, so failures of
                // images, scripts and other subresources leave Err empty.
                if (Url == request.url.toString()) {
                    Err = "Сервер сообщил об ошибке!"
                    tview.text = Err
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                if (Url == request.url.toString()) {
                    Err = "Невозможно подключиться к серверу!"
                    tview.text = Err
                }
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // sslErrorCount counts SSL errors since the page started and is added to the message. For
                // example, the third error shows 2.
                if (Url == webview.url) {
                    Err = "Ошибка SSL сертификата сервера!\n\n" + error + "\n\n" + sslErrorCount
                    tview.text = Err
                }
                sslErrorCount += 1
                // cancel() stops the load instead of going on past the bad certificate, and leaves
                // Err set for onPageFinished.
                handler.cancel()
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (Err.length > 0) {
                    webview.visibility = View.INVISIBLE
                    tview.visibility = View.VISIBLE
                } else {
                    webview.visibility = View.VISIBLE
                    tview.visibility = View.INVISIBLE
                }
                // Stops the pull-to-refresh spinner whether the load succeeded or failed.
                swipe.isRefreshing = false
            }
        }

        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true

        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress 40, for example, shows the frame with the bar at 40. At 100 the frame
                // is set to GONE, so it takes no space in the layout.
                fl.visibility=View.VISIBLE
                pbar.progress= newProgress
                if (newProgress==100) {fl.visibility=View.GONE}
                super.onProgressChanged(view, newProgress)
            }
        }

        webview.loadUrl("https://app-portal.example")

//Следим за свайпом
        swipe.setOnRefreshListener {
            // reload() calls onPageStarted again, which clears the previous error before the new
            // attempt.
            webview.reload()
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE;
        }

        // Берём страницу из кэша, если она там есть, иначе из сети
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
        }
    }

    /**
     * Time of the last back press that showed the exit hint. The value 0 means there was none yet,
     * so the first press with no history left always shows the hint.
     */
    private var backPressedTime: Long = 0
    private lateinit var backToast: Toast

    /**
     * For example, a hint at 10000 ms followed by a press at 11500 ms exits, because 12000 is
     * greater than 11500. A press at 12500 ms shows the hint again.
     */
    override fun onBackPressed() {
        val webview = findViewById<WebView>(R.id.webview)
        if (webview.canGoBack()) {
            webview.goBack()
        } else if (backPressedTime + 2000 > System.currentTimeMillis()) {
                // In practice backToast is always set here, because this branch needs a
                // backPressedTime from the last 2000 ms, and that time is only stored just after
                // backToast is assigned.
                backToast.cancel()
                super.onBackPressed()
            } else {
                backToast = Toast.makeText(
                    baseContext,
                    "Для выхода нажмите кнопку \"назад\" еще раз.",
                    Toast.LENGTH_SHORT
                )
                backToast.show()
                backPressedTime = System.currentTimeMillis()
            }

    }
}
