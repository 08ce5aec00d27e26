// Backend replacement, payments: promo codes, bookings of an expert's plan, and the billing stand-in for the payment page (answers unpaid unless a test sets `paid`).
package com.draravio.ftnshub.stubserver


class Booking(val id: Int, val clientId: Int, val expertId: Int, val planType: String, val weekType: String, val amount: Double, val token: String) {
    var charged = false; var confirmed = false; val created = now()
}

class PaymentArea(private val b: Backend) {
    /** Billing stand-in: the payment page answers paid only when a test sets this. */
    var paid = false
    var declineCode = "2"
    val bookings = mutableListOf<Booking>()

    init {
        b.db.sales = { e -> bookings.filter { it.expertId == e.id && it.confirmed }.let { l -> l.map { it.clientId }.toSet().size to l.sumOf { it.amount }.toInt() } }
        b.route("validate_promocode") { req ->
            b.user(req)
            val code = b.db.promoCodes.firstOrNull { it.name.equals(req.need("promocode").trim(), true) } ?: throw ApiError(404, "Invalid promo code")
            val percentage = code.percentages[b.db.account(req.need("expert_id")).id] ?: throw ApiError(400, "This promo code is not valid for this expert")
            ok("Promo code applied", mapOf("percentage" to percentage))
        }
        b.route("do_payment") { req ->
            val u = b.user(req); val e = b.db.account(req.need("user2id"))
            val planType = req.need("plan_type"); val weekType = req.need("week_type")
            if (!e.isExpert || e.id == u.id) throw ApiError(400, "You can only book a plan from another expert")
            val full = listOf("0" to e.programPrices, "1" to e.nutritionPrices).filter { planType == "2" || planType == it.first }
                .map { (_, l) -> l.firstOrNull { it.weekType == weekType }?.price?.toDoubleOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "This expert has no price for this plan") }
            val amount = req.need("amount_cents").toDoubleOrNull() ?: 0.0
            if (full.isEmpty() || amount <= 0 || amount > full.sum()) throw ApiError(400, "Invalid amount")
            val bk = Booking(b.db.nextId(), u.id, e.id, planType, weekType, amount, b.db.newKey()).also { bookings += it }
            mapOf("code" to 200, "message" to "Payment token issued", "booking_id" to "${bk.id}",
                "body" to mapOf("token" to bk.token, "booking_id" to "${bk.id}", "amount_cents" to amount, "currency" to (req.arg("currency") ?: "EGP")))
        }
        b.route("send_booking_notification") { req ->
            val u = b.user(req)
            val bk = bookings.firstOrNull { "${it.id}" == req.arg("booking_id") && it.clientId == u.id } ?: throw ApiError(404, "Booking not found")
            if ("${bk.expertId}" != req.arg("user2id")) throw ApiError(400, "Booking does not match this expert")
            if (!bk.charged) throw ApiError(402, "Payment not completed")
            if (!bk.confirmed) {
                bk.confirmed = true
                val plan = listOf("training", "nutrition", "training and nutrition").getOrElse(bk.planType.toIntOrNull() ?: 0) { "training" }
                val weeks = listOf("4", "8", "12").getOrElse(bk.weekType.toIntOrNull() ?: 0) { "4" }
                b.db.notify(bk.expertId, u.id, "11", "${u.fullname} booked your $plan plan for $weeks weeks", mapOf("booking_id" to "${bk.id}"))
            }
            ok("Booking confirmed")
        }
    }

    /** The payment page's result URL for a token, as the app's gateway screen reads it; charges the booking when `paid`. */
    fun resultUrl(token: String, base: String = "https://accept.paymobsolutions.com"): String = synchronized(b.db) {
        val bk = bookings.first { it.token == token }
        if (paid) bk.charged = true
        "$base/api/acceptance/post_pay?success=$paid&merchant_order_id=${bk.id}&txn_response_code=${if (paid) "APPROVED" else declineCode}"
    }
}
