/*
 * Callback the host of PaymentModal implements to receive the chosen plan.
 */
package com.draravio.ftnshub.subfeatures

interface PaymentModalSheetListener {
    fun onPlanSelected(planType: String, weekType: String, price: String)
}
