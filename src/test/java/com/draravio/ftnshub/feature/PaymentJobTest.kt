/*
 * Drives the expert payment flow against the stub server: the price sheet on expert details, the
 * summary screen with promo codes, and the gateway page whose finished-load callback reports the
 * result. Helpers create an expert with known prices, open the sheet, pick a section and a week,
 * and wait for the next started screen, so a test chains priceSheet, choose and a launch of the
 * summary or gateway screen. Server state is read and changed only inside synchronized(server),
 * and the payment area's paid and declineCode switches are put back in finally blocks so later
 * tests start from the same values.
 */
package com.draravio.ftnshub.feature

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.PaymentBundle
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.expert.payment.PaymentGatewayActivity
import com.draravio.ftnshub.feature.expert.payment.PaymentSummaryActivity
import com.draravio.ftnshub.feature.expert.payment.PaymentViewModel
import com.draravio.ftnshub.stubserver.Account
import com.draravio.ftnshub.stubserver.Booking
import com.draravio.ftnshub.stubserver.PaymentArea
import com.draravio.ftnshub.stubserver.PromoCode
import com.draravio.ftnshub.subfeatures.PaymentModal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PaymentJobTest : AppTest() {

    /**
     * A getter, so every use looks the payment area up again from the backend.
     */
    private val payments get() = backend.area<PaymentArea>()

    /** An expert on the server with training prices 100/180/250 and nutrition prices 50/90/120 for 4/8/12 weeks. */
    private fun expert(): Account = synchronized(server) {
        // The nanoTime suffix gives each call its own email, so several experts can coexist on one
        // server; indexes 0, 1 and 2 of each price list are the 4, 8 and 12 week entries.
        server.addAccount("0", "Price Coach", "coach${System.nanoTime()}@example.com", "secret1").apply {
            listOf("100", "180", "250").forEachIndexed { i, p -> programPrices[i].price = p }
            listOf("50", "90", "120").forEachIndexed { i, p -> nutritionPrices[i].price = p }
        }
    }

    /**
     * Every read or change of server data goes through the server's lock, as the app's requests
     * are served from other threads.
     */
    private fun <T> onServer(block: () -> T): T = synchronized(server) { block() }

    /** Expert details for the expert, with its price sheet opened from createCustomPlan. */
    private fun priceSheet(expert: Account): Pair<ExpertDetailsActivity, View> {
        // The expert id travels as a string in the bundle.
        val activity = launch(ExpertDetailsActivity::class.java, Intent().putExtra("EXPERT_BUNDLE", ExpertBundle("${expert.id}"))).get()
        // Waits for the profile name so the tap below hits a loaded screen.
        idleUntil("the expert's profile") { activity.findViewById<TextView>(R.id.expert_details_name).text == expert.fullname }
        activity.findViewById<View>(R.id.createCustomPlan).performClick()
        var sheet: View? = null
        // The sheet is a PaymentModal fragment found by tag; its view appears only after the
        // fragment transaction runs.
        idleUntil("the price sheet") { sheet = (activity.supportFragmentManager.findFragmentByTag("Payment Modal Both") as? PaymentModal)?.view; sheet != null }
        return activity to sheet!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun content(activity: AppCompatActivity) = texts(activity.findViewById(android.R.id.content))

    /** Picks a section and a week on the sheet, presses next and returns the PaymentSummaryActivity intent. */
    private fun choose(sheet: View, section: Int, week: Int): Intent {
        sheet.findViewById<View>(section).performClick()
        sheet.findViewById<View>(week).performClick()
        sheet.findViewById<View>(R.id.payment_modal_next).performClick()
        var next: Intent? = null
        idleUntil("the summary screen") { next = nextStarted(); next != null }
        assertEquals(PaymentSummaryActivity::class.java.name, next!!.component?.className)
        return next!!
    }

    /**
     * Flattens the bundle into [user2id, plan_type, week_type, paymentPrice] so a whole bundle is
     * compared in one assertEquals.
     */
    private fun bundleOf(intent: Intent) = intent.getParcelableExtra<PaymentBundle>("PAYMENT_BUNDLE")!!.run { listOf(user2id, plan_type, week_type, paymentPrice) }

    /** Waits until the screen's PaymentViewModel holds the stored user, as a user's first tap comes later. */
    private fun userLoaded(activity: AppCompatActivity) {
        // Reads the model's private user field by reflection, since taps made before it is set
        // would act without a user.
        val vm = ViewModelProviders.of(activity).get(PaymentViewModel::class.java)
        val field = PaymentViewModel::class.java.getDeclaredField("user").apply { isAccessible = true }
        idleUntil("the stored user") { field.get(vm) != null }
    }

    /** The payment page for a booking of both plans for 4 weeks (150) that client made with coach, as do_payment leaves it. */
    private fun gateway(coach: Account, client: Account): Triple<PaymentGatewayActivity, WebView, Booking> {
        // Plan type 2 with week type 0 is both plans for 4 weeks, whose amount 150.0 is 100 + 50
        // from expert's prices.
        val booking = onServer { Booking(server.nextId(), client.id, coach.id, "2", "0", 150.0, server.newKey()).also { payments.bookings += it } }
        val intent = Intent().putExtra("PAYMENT_BUNDLE", PaymentBundle("${coach.id}", "2", "0", "150")).putExtra("PAYMENT_TOKEN", booking.token)
        val gateway = launch(PaymentGatewayActivity::class.java, intent).get()
        userLoaded(gateway)
        return Triple(gateway, gateway.findViewById(R.id.gateway_webview), booking)
    }

    @Test
    fun buyingANutritionPlanWithAPromoCodeOpensThePaymentPageAndAnUnpaidResultIsDeclined() {
        val coach = expert()
        // A unique code per run, so the promo lookup finds only this one.
        val code = "J10PROMO${System.nanoTime()}"
        // The map gives this coach a value of 20, which the test expects to take the 8-week
        // nutrition price from 90 to 72, a 20 percent cut.
        onServer { server.promoCodes += PromoCode(server.nextId(), code, "", "", mapOf(coach.id to "20")) }
        signIn()
        val (_, sheet) = priceSheet(coach)
        val summaryIntent = choose(sheet, R.id.nutritionBtn, R.id.payment_8_weeks)

        val summary = launch(PaymentSummaryActivity::class.java, summaryIntent).get()
        assertEquals("8 weeks (Nutrition)", summary.window.decorView.text(R.id.summaryPlan))
        assertEquals("L.E90", summary.window.decorView.text(R.id.summaryPrice))
        userLoaded(summary)
        // A wrong code first, so the server's refusal is seen before the valid code.
        summary.findViewById<EditText>(R.id.promoCodeField).setText("NOSUCHCODE")
        summary.findViewById<View>(R.id.btnApplyPromo).performClick()
        idleUntil("the server's message") { "Invalid promo code" in content(summary) }
        summary.findViewById<EditText>(R.id.promoCodeField).setText(code)
        summary.findViewById<View>(R.id.btnApplyPromo).performClick()
        idleUntil("the lowered price") { summary.window.decorView.text(R.id.summaryPrice) == "L.E72" }

        summary.findViewById<View>(R.id.btnPay).performClick()
        var gatewayIntent: Intent? = null
        idleUntil("the payment page") { gatewayIntent = nextStarted(); gatewayIntent != null }
        assertEquals(PaymentGatewayActivity::class.java.name, gatewayIntent!!.component?.className)
        // The token in the gateway intent is what ties the screen to the booking created on the
        // server.
        val token = gatewayIntent!!.getStringExtra("PAYMENT_TOKEN")!!
        val booking = onServer { payments.bookings.single { it.token == token } }
        // Plan type 1 and week type 1 are nutrition and 8 weeks, and the amount is the discounted
        // 72, not 90.
        assertEquals(listOf(coach.id, "1", "1", 72.0), listOf(booking.expertId, booking.planType, booking.weekType, booking.amount))

        val gateway = launch(PaymentGatewayActivity::class.java, gatewayIntent).get()
        val web = gateway.findViewById<WebView>(R.id.gateway_webview)
        // Stands in for the web view finishing the result page; with paid left false the result is
        // a decline, shown with the code-2 message that eachDeclinedResultCodeShowsItsMessage
        // maps.
        shadowOf(web).webViewClient.onPageFinished(web, payments.resultUrl(token))
        idleUntil("the declined message") { "Contact your card issuing bank" in content(gateway) }
        // A decline must neither confirm the booking nor leave the coach a notice of type 11.
        assertFalse(onServer { booking.confirmed || server.notices.any { it.to == coach.id && it.type == "11" } })
    }

    @Test
    fun aPaidResultSendsTheBookingNotification() {
        val coach = expert()
        val (client, _) = signIn()
        val (gateway, web, booking) = gateway(coach, client)
        // The finally below puts paid back to false even if the callback throws.
        onServer { payments.paid = true }
        try {
            shadowOf(web).webViewClient.onPageFinished(web, payments.resultUrl(booking.token))
        } finally {
            onServer { payments.paid = false }
        }
        idleUntil("the success bar") { "Success" in content(gateway) }
        // A paid result confirms the booking and leaves a type-11 notice from the client to the
        // coach.
        assertTrue(onServer { booking.confirmed && server.notices.any { it.to == coach.id && it.from == client.id && it.type == "11" } })
    }

    @Test
    fun priceSheetSumsBothPlansAndReadsPlanWeekAndPriceBackFromTheLabel() {
        val coach = expert()
        signIn()
        val (activity, sheet) = priceSheet(coach)
        // Each label sums training and nutrition: 100 + 50 = 150, 180 + 90 = 270, 250 + 120 = 370.
        assertEquals(listOf("4 weeks (Training & Nutrition) L.E150", "8 weeks (Training & Nutrition) L.E270", "12 weeks (Training & Nutrition) L.E370"),
            listOf(R.id.payment_4_weeks, R.id.payment_8_weeks, R.id.payment_12_weeks).map { sheet.text(it) })
        // Sections map to plan types (both 2, training 0, nutrition 1) and weeks to week types 0,
        // 1, 2 for 4, 8, 12, with the price of that pair.
        assertEquals(listOf("${coach.id}", "2", "1", "270"), bundleOf(choose(sheet, R.id.bothBtn, R.id.payment_8_weeks)))
        assertEquals(listOf("${coach.id}", "0", "2", "250"), bundleOf(choose(sheet, R.id.workoutBtn, R.id.payment_12_weeks)))
        assertEquals(listOf("${coach.id}", "1", "0", "50"), bundleOf(choose(sheet, R.id.nutritionBtn, R.id.payment_4_weeks)))
        // A section tap with no week tap after it must be refused without starting a screen.
        sheet.findViewById<View>(R.id.bothBtn).performClick()
        sheet.findViewById<View>(R.id.payment_modal_next).performClick()
        idleUntil("the choose-a-plan message") { "Please select a plan first" in content(activity) }
        assertEquals(null, nextStarted())
    }

    @Test
    fun aPlanWithoutAPriceEntryOpensTheSheetAndItsPaymentIsRefusedWithTheServersMessage() {
        val coach = expert()
        // Drops only the 12-week training price; the 4-week sum still shows, but paying for 12
        // weeks of training is refused.
        onServer { coach.programPrices.removeAll { it.weekType == "2" } }
        signIn()
        val (_, sheet) = priceSheet(coach)
        assertEquals("4 weeks (Training & Nutrition) L.E150", sheet.text(R.id.payment_4_weeks))
        val summary = launch(PaymentSummaryActivity::class.java, choose(sheet, R.id.workoutBtn, R.id.payment_12_weeks)).get()
        userLoaded(summary)
        summary.findViewById<View>(R.id.btnPay).performClick()
        idleUntil("the server's message") { "This expert has no price for this plan" in content(summary) }
        assertEquals(null, nextStarted())
        // The refused payment must not leave a booking for this coach.
        assertTrue(onServer { payments.bookings.none { it.expertId == coach.id } })
    }

    @Test
    fun eachDeclinedResultCodeShowsItsMessage() {
        val coach = expert()
        val (client, _) = signIn()
        val (gateway, web, booking) = gateway(coach, client)
        // Decline codes and the message the gateway screen should show for each.
        val messages = mapOf("2" to "Contact your card issuing bank", "4" to "Expired card", "5" to "Insufficient funds",
            "6" to "Payment is already being processed", "11" to "There was an error processing the transaction")
        try {
            for ((code, message) in messages) {
                onServer { payments.declineCode = code }
                shadowOf(web).webViewClient.onPageFinished(web, payments.resultUrl(booking.token))
                // Compares with the last text on screen other than the Dismiss label, so each
                // code's message is checked as it arrives.
                idleUntil("the message for code $code") { content(gateway).lastOrNull { it != "Dismiss" } == message }
            }
        } finally {
            // Puts the decline code back to 2, the one the promo-code test expects.
            onServer { payments.declineCode = "2" }
        }
        assertFalse(onServer { booking.confirmed })
    }
}
