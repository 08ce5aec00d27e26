/*
 * Parcelable bundle of user id, plan, week type and price for passing between components.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class PaymentBundle(
    var user2id: String,
    var plan_type: String,
    var week_type: String,
    var paymentPrice: String
) : Parcelable
