/*
 * Shows floating CafeBar messages in two styles, one for errors and one for success, each with a
 * dismiss button. The Context extension forms simply delegate to the two-argument functions.
 */
package com.draravio.ftnshub.subfeatures

import android.content.Context
import android.graphics.Color

import com.draravio.ftnshub.R
import com.danimahardhika.cafebar.CafeBar
import com.danimahardhika.cafebar.CafeBarCallback
import com.danimahardhika.cafebar.CafeBarTheme

/**
 * Error bar with a warning icon that dismisses itself; its neutral button label comes from
 * str_dismiss.
 */
fun showErrorFloatingCafebar(context: Context, message: String) =
        CafeBar.builder(context)
                .theme(CafeBarTheme.Custom(Color.parseColor("#ff6347")))
                .neutralColor(R.color.white)
                .neutralText(context.getString(R.string.str_dismiss))
                .icon(R.drawable.ic_warning_black_24dp)
                .autoDismiss(true)
                .floating(true)
                .content(message)
                .fitSystemWindow()
                .show()

/**
 * Success bar with a check icon. The optional action runs when the neutral dismiss button is
 * tapped and is skipped when it is null.
 */
fun showSuccessFloatingCafebar(context: Context, message: String, action: (() -> Unit)? = null) =
        CafeBar.builder(context)
                .theme(CafeBarTheme.Custom(Color.parseColor("#2196f3")))
                .neutralColor(R.color.white)
                .neutralText(context.getString(R.string.str_dismiss))
                .icon(R.drawable.ic_check_black_24dp)
                .autoDismiss(false)
                .floating(true)
                .content(message)
                .fitSystemWindow()
                .autoDismiss(true)
                .neutralColor(R.color.white)
                .onNeutral(CafeBarCallback {
                    action?.invoke()
                })
                .show()

/**
 * The extension and the plain function would compile to the same static JVM signature taking
 * Context and String, so a separate JVM name is needed to avoid a clash.
 */
@JvmName("showErrorFloatingCafebarOn")
fun Context.showErrorFloatingCafebar(message: String) = showErrorFloatingCafebar(this, message)

/**
 * Renamed for the same clash, this time with the success function and its default-argument
 * overloads.
 */
@JvmName("showSuccessFloatingCafebarOn")
fun Context.showSuccessFloatingCafebar(message: String, action: (() -> Unit)? = null) =
        showSuccessFloatingCafebar(this, message, action)
