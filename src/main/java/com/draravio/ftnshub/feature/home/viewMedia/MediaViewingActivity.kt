/*
 * Shows one piece of media full-screen, chosen by a type string and a URL passed as Intent extras.
 * Callers build the Intent with getIntent, onCreate reads the two extras back and passes them to
 * initViews, which shows either the image view or the WebView and hides the other. Video goes
 * through setupVideo, which configures the WebView before loading the URL. The toolbar title and
 * close button are set up whatever the type.
 */
package com.draravio.ftnshub.feature.home.viewMedia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.draravio.ftnshub.R
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import kotlinx.android.synthetic.main.activity_media_viewing.*

class MediaViewingActivity : AppCompatActivity() {

    companion object {
        const val MEDIA_TYPE = "MEDIA_TYPE"
        const val MEDIA_URL = "MEDIA_URI"

        /**
         * Both values may be null; for any type other than "1", "2" or "3" initViews toggles
         * neither view and loads nothing.
         */
        fun getIntent(
                context: Context, mediaType: String?,
                mediaUrl: String?
        ): Intent {
            return Intent(context, MediaViewingActivity::class.java)
                    .apply {
                        putExtra(MEDIA_TYPE, mediaType)
                        putExtra(MEDIA_URL, mediaUrl)
                    }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_viewing)

        initViews(
                intent.getStringExtra(MEDIA_TYPE),
                intent.getStringExtra(MEDIA_URL)
        )
    }

    private fun initViews(mediaType: String?, mediaUri: String?) {
        // "1" and "3" are shown as images, "2" is played in the WebView
        when (mediaType) {
            "1", "3" -> {
                mainMedia.visible()
                webView.gone()
                mediaUri?.let {
                    mainMedia.loadImageFromUrl(it)
                }
                // An image type with no URL closes the activity at once instead of showing an
                // empty image.
                if (mediaUri == null) finish()
            }
            "2" -> {
                // For type "2" with a null URL the views stay as the layout sets them and nothing
                // is loaded.
                mediaUri?.let {
                    mainMedia.gone()
                    webView.visible()
                    setupVideo(it)
                }
            }
        }

        cancelable_toolbar_title.text = getString(R.string.media_str)
        btn_close_activity.setOnClickListener { finish() }
    }

    private fun setupVideo(uri: String) {
        // Setting a WebViewClient makes pages and their links load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        // Lets the video start without the user tapping it first.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl(uri)
    }
}
