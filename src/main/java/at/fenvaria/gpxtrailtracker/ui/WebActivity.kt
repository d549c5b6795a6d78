/*
 * Shows an HTML page in a WebView: either a path passed in the launching intent or a privacy
 * policy whose location comes from a string resource. The extras choose the mode. In privacy mode,
 * if acceptance is not yet stored, the screen goes fullscreen and an accept button saves
 * acceptance and closes the activity. The custom client swaps the progress bar for the WebView
 * when loading ends.
 */
package at.fenvaria.gpxtrailtracker.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import at.fenvaria.gpxtrailtracker.R

class WebActivity : AppCompatActivity() {

    private val file_path_en = "file:///assets/gdpr_en.html"
    private val file_path_de = "file:///assets/gdpr_de.html"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_activity)

        // The activity must be started with extras; without them this throws before the WebView is
        // set up.
        val extras = intent.extras!!
        setupWebView(extras)
    }

    class MyWebViewClient(val context: Context, val progressBar: ProgressBar) : WebViewClient() {

        /**
         * Runs after every finished page load, including later navigations, so the swap simply
         * repeats.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            progressBar.visibility = View.GONE
            view!!.visibility = View.VISIBLE
            super.onPageFinished(view, url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(extras: Bundle) {
        // restore shared preferences
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Both keys are required, since a missing value fails these casts. filePath is read even
        // in privacy mode, where it is not loaded.
        val filePath = extras.get(PATH_KEY) as String
        val showPrivacyPolicyInSettings = extras.get(PRIVACY_POLICY) as Boolean

        val progressBar = findViewById<ProgressBar>(R.id.wvProgressBar)
        val acceptBtn = findViewById<Button>(R.id.webViewAcceptButton)
        val wv = findViewById<WebView>(R.id.webView)

        val webSettings = wv.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        wv.webViewClient = MyWebViewClient(this@WebActivity, progressBar)

        // load HTML file
        if (showPrivacyPolicyInSettings) {
            // The default of false treats a missing preference as not accepted, so the first
            // launch shows the button.
            if (!prefs.getBoolean(getString(R.string.pref_privacy_policy_accepted_key), false)) {
                //go fullscreen if not previously accepted
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
                acceptBtn.visibility = View.VISIBLE
                acceptBtn.setOnClickListener {
                    // Storing the flag means later launches take the else branch and hide the
                    // button.
                    prefs.edit().putBoolean(getString(R.string.pref_privacy_policy_accepted_key), true).apply()
                    finish()
                }
            } else {
                acceptBtn.visibility = View.GONE
            }
            wv.loadUrl(getString(R.string.path_to_localized_privacy_policy))
        } else {
            acceptBtn.visibility = View.GONE
            wv.loadUrl(filePath)
        }
    }

    companion object {
        val PATH_KEY = "path_key"
        val PRIVACY_POLICY = "privacy_policy"
    }
}
