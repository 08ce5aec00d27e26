/*
 * Reads a PaymentBundle from the launching intent and keeps it as the single copy of the order. A
 * promo code result lowers its price in place. That same changed bundle is what doPayment receives
 * and what the payment page is given. The ViewModel answers through three LiveData streams: promo
 * details, an error message, and the payment reply that carries the token.
 */
package com.draravio.ftnshub.feature.expert.payment

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.PaymentBundle
import com.draravio.ftnshub.data.models.PlanType
import com.draravio.ftnshub.data.models.WeekType
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar

/**
 * Shows the chosen plan and price, applies a promo code to the price, then asks the server for a
 * payment token and opens the payment page with it.
 */
class PaymentSummaryActivity : AppCompatActivity() {

    private lateinit var paymentBundle: PaymentBundle
    private lateinit var viewModel: PaymentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_summary)
        findViewById<TextView>(R.id.cancelable_toolbar_title).text = getString(R.string.str_payment)
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener { finish() }
        // The activity cannot run without this extra: a missing bundle throws here.
        paymentBundle = intent.getParcelableExtra("PAYMENT_BUNDLE")!!
        // Any plan type other than training or nutrition shows the combined label, and any week
        // type other than eight or twelve shows four weeks.
        val plan = when (paymentBundle.plan_type) {
            PlanType.Training.type -> R.string.str_training
            PlanType.Nutrition.type -> R.string.str_nutrition
            else -> R.string.str_training_and_nutrition
        }
        val weeks = when (paymentBundle.week_type) {
            WeekType.EightWeeks.type -> R.string.str_8_weeks
            WeekType.TwelveWeeks.type -> R.string.str_12_weeks
            else -> R.string.str_4_weeks
        }
        findViewById<TextView>(R.id.summaryPlan).text = "${getString(weeks)} (${getString(plan)})"
        showPrice()
        bindViewModel()
        findViewById<Button>(R.id.btnApplyPromo).setOnClickListener {
            val code = findViewById<EditText>(R.id.promoCodeField).text.toString().trim()
            if (code.isNotEmpty()) viewModel.addPromoCode(paymentBundle.user2id, code)
        }
        findViewById<Button>(R.id.btnPay).setOnClickListener { viewModel.doPayment(paymentBundle) }
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(PaymentViewModel::class.java)
        // The promo percentage lowers the price once; the field is locked after that.
        viewModel.promoCodeBody.observe(this, Observer {
            // A missing or non-numeric percentage leaves the price and the promo field as they
            // were.
            val percentage = it?.percentage?.toDoubleOrNull() ?: return@Observer
            val price = paymentBundle.paymentPrice.toDouble()
            // For example, price "500" at "20" percent gives 500 - 100 = 400.0, stored as "400".
            // toInt truncates, so 199 at 15 percent gives 169.15, which becomes "169".
            paymentBundle.paymentPrice = (price - price * percentage / 100).toInt().toString()
            findViewById<EditText>(R.id.promoCodeField).isEnabled = false
            findViewById<Button>(R.id.btnApplyPromo).isEnabled = false
            showPrice()
        })
        viewModel.errorMessage.observe(this, Observer { showErrorFloatingCafebar(this, it) })
        viewModel.paymentBody.observe(this, Observer {
            // Without a token, the payment page is not opened.
            val token = it.purchaser?.token ?: return@Observer
            startActivity(Intent(this, PaymentGatewayActivity::class.java).apply {
                // Passes the bundle with any promo discount already applied.
                putExtra("PAYMENT_BUNDLE", paymentBundle)
                putExtra("PAYMENT_TOKEN", token)
            })
        })
    }

    private fun showPrice() {
        findViewById<TextView>(R.id.summaryPrice).text = "L.E${paymentBundle.paymentPrice}"
    }
}
