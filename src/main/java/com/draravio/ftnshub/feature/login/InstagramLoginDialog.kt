/*
 * Runs an implicit OAuth login inside a dialog WebView and hands the resulting access token to an
 * InstagramCallback. The authorize URL is built from string resources when the dialog is
 * constructed. onCreate clears the WebView's cache, form data, history and SSL choices, loads that
 * URL and installs the client from createWebViewClient. That client watches finished pages for a
 * token and dismisses the dialog once navigation reaches the redirect URL.
 */
package com.draravio.ftnshub.feature.login

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.draravio.ftnshub.R

class InstagramLoginDialog(
        mContext: Context, private val callback: InstagramCallback
) : Dialog(mContext) {

    /**
     * Used both inside the authorize request and as the prefix matched in
     * shouldOverrideUrlLoading.
     */
    private val redirectUrl: String = mContext.resources
            .getString(R.string.redirect_url)
    private val requestUrl: String = mContext.resources.getString(R.string.base_url) +
            "oauth/authorize/?client_id=" +
            mContext.resources.getString(R.string.client_id) + "&redirect_uri=" +
            redirectUrl +
            "&response_type=token&display=touch&scope=public_content"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_dialog)
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            clearCache(true)
            clearFormData()
            clearHistory()
            clearSslPreferences()
            loadUrl(this@InstagramLoginDialog.requestUrl)
            webViewClient = createWebViewClient()
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true for the redirect closes the dialog and stops the WebView loading
                // it; any other URL returns false and loads normally.
                if (url.startsWith(redirectUrl)) {
                    this@InstagramLoginDialog.dismiss()
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (url.contains("access_token=")) {
                    val uri = Uri.parse(url)
                    val token = uri.encodedFragment?.let {
                        // Takes everything after the last "=" in the fragment, so
                        // "access_token=abc" yields "abc".
                        it.substring(it.lastIndexOf("=") + 1)
                    }
                    callback.onTokenReceived(token!!)
                }
            }
        }
    }
}
