/*
 * Splash screen that checks the installed WebView provider before opening the web app. If the
 * provider is one of three known packages and its major version is below 50, it shows an update
 * notice and a button to the WebView store page, and it stays on this screen. Otherwise it starts
 * MainActivity after one second and finishes itself.
 */
package com.example.test_veb_view_1

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebViewCompat

class StartScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_screen)
        supportActionBar?.hide()

        val txt = findViewById<TextView>(R.id.textview)
        val image = findViewById<ImageView>(R.id.imageView)

        val webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(this)
        val webViewPackageName = webViewPackageInfo?.packageName
        val versionName = webViewPackageInfo?.versionName
        // Keeps only the leading digits of the version name, so 49.0.2623.105 becomes 49.
        val version = if ((webViewPackageInfo != null) && (versionName != null)){versionName.replace("[^\\d].*".toRegex(), "")} else null
        var isKnownProvider = false
        if (webViewPackageName != null) {
            when (webViewPackageName) {
                "com.android.webview" -> isKnownProvider = true
                "com.google.android.webview" -> isKnownProvider = true
                "com.android.chrome" -> isKnownProvider = true }
        }

        txt.text = "app-portal.example"
        if (
            (isKnownProvider)
            &&
            (version != null)
            &&
            version.toLong() < 50
        )
        {
            txt.text = "Для корректной работы приложения необходимо обновить системный компонент Android System WebView и перезапустить приложение!\n" + "Текущая версия " + webViewPackageInfo?.versionName
            image.visibility = View.INVISIBLE
            val bttn = findViewById<Button>(R.id.button)
            bttn.visibility = View.VISIBLE
            bttn.setOnClickListener {
                try
                {
                    // The market: scheme opens the store app. If no app handles it, the catch
                    // opens the same store page over https in a browser.
                    this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.webview")))
                }
                catch (e: ActivityNotFoundException)
                {
                    this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.webview")) )
                }
            }
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
                // finish() removes the splash screen from the back stack, so pressing back in
                // MainActivity cannot return here.
                finish() }, 1000)
        }
    }
}
