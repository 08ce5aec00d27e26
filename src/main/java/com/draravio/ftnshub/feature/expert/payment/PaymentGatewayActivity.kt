/*
 * Shows a hosted payment page in a WebView for the token passed in the launching intent, and
 * watches page URLs to learn the outcome. onCreate reads the bundle and token, starts loading the
 * page, then binds the view model. The WebViewClient swaps the spinner for the page once content
 * is visible. When a finished page's URL begins with the result prefix, its query parameters
 * decide between asking PaymentViewModel to send a booking notification and showing a mapped error
 * message. The view model's bookingNotification LiveData then drives the success message.
 */
package com.draravio.ftnshub.feature.expert.payment

import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.PaymentBundle
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar

class PaymentGatewayActivity: AppCompatActivity() {

    /**
     * Set in onCreate from the intent, and read in onPageFinished to fill the user, plan and week
     * fields of the booking notification.
     */
    private lateinit var paymentBundle: PaymentBundle
    /**
     * Assigned in bindViewModel, which onCreate calls after startWebPage, and used by
     * onPageFinished when a successful result page loads.
     */
    private lateinit var viewModel: PaymentViewModel

    companion object {
        private const val FRAME_ID = 5149
        /**
         * The token is appended right after "payment_token=", so the loaded URL is this prefix
         * followed by the raw token.
         */
        private const val PAYMENT_URL = "https://accept.paymobsolutions.com/api/acceptance/iframes/$FRAME_ID?payment_token="
        /**
         * Matched as a prefix, so the result URL with any query string attached still counts as
         * the result page.
         */
        private const val PAYMENT_RESULT_URL = "https://accept.paymobsolutions.com/api/acceptance/post_pay"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_gateway)
        findViewById<TextView>(R.id.cancelable_toolbar_title).text = getString(R.string.str_payment)
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener {
            finish()
        }
        // Both extras are required: the !! on each throws if the launching intent lacks
        // "PAYMENT_BUNDLE" or "PAYMENT_TOKEN".
        paymentBundle = intent.getParcelableExtra("PAYMENT_BUNDLE")!!
        val paymentToken = intent.getStringExtra("PAYMENT_TOKEN")!!
        startWebPage(paymentToken)
        bindViewModel()
    }

    private fun startWebPage(paymentToken: String) {
        // To handle web page
        findViewById<WebView>(R.id.gateway_webview).apply {
            this.settings.javaScriptEnabled = true
            this.loadUrl("$PAYMENT_URL$paymentToken")
            this.webViewClient = createWebViewClient()
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // The loading indicator stays until the page's content is ready to be drawn, and
                // only then is the WebView revealed.
                findViewById<ProgressBar>(R.id.webview_loading).visibility = View.GONE
                findViewById<WebView>(R.id.gateway_webview).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Only the result page is parsed, while every other page is just logged below; a
                // null url throws here because of the !!.
                if (url?.startsWith(PAYMENT_RESULT_URL)!!) {
                    // parse the url into uri
                    val paymentUri = Uri.parse(url)
                    // parse the query's parameters
                    val success = paymentUri.getQueryParameter("success")
                    // For example, a result URL whose query has success=false and
                    // txn_response_code=5 takes the else branch, and "5" maps to the
                    // insufficient-funds message.
                    val paymentId = paymentUri.getQueryParameter("merchant_order_id")
                    val paymentResultCode = paymentUri.getQueryParameter("txn_response_code")
                    // Only the exact string "true" counts as success; a missing parameter leads to
                    // the error branch, where a missing txn_response_code throws through its !!.
                    if (success == "true") {
                        // send the booking notification
                        viewModel.sendBookingNotification(
                            bookingId = paymentId!!,
                            user2Id = paymentBundle.user2id,
                            planType = paymentBundle.plan_type,
                            weekType = paymentBundle.week_type
                        )
                    } else {
                        showErrorFloatingCafebar(
                            this@PaymentGatewayActivity,
                            mapPaymentResponseCode(paymentResultCode!!)
                        )
                    }
                }
                Log.d("PaymentGatewayActivity", url)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                Log.e("PaymentGatewayActivity", "$error")
                // cancel() stops the load on any certificate error rather than continuing to the
                // page.
                handler?.cancel()
            }
        }
    }

    private fun bindViewModel() {
        // ViewModelProviders scopes the instance to this activity, so it survives configuration
        // changes such as rotation.
        viewModel = ViewModelProviders.of(this).get(PaymentViewModel::class.java)
        // Only true shows a message; false, sent on a failed request or when no user is loaded, is
        // ignored here.
        viewModel.bookingNotification.observe(this, Observer {
            if (it) showSuccessFloatingCafebar(this, "Success")
        })

    }

    // helper function
    private fun mapPaymentResponseCode(paymentResultCode: String): String {
        // Each recognised gateway response code gets its own localized text, for example "2" gives
        // the contact-issuing-bank message; any other code falls to the generic transaction error.
        return when (paymentResultCode) {
            "2" -> getString(R.string.str_contact_card_issuing_bank)
            "5" -> getString(R.string.insufficient_funds)
            "4" -> getString(R.string.expired_card)
            "6" -> getString(R.string.payment_is_already_being_processed)
            else -> getString(R.string.there_was_an_error_processing_the_transaction)
        }
    }

}
