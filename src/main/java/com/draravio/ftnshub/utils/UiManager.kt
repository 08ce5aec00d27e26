/*
 * Starts the tip details screen from the given context, handing it the tip as an intent extra
 * under the screen's TIP_KEY.
 */
package com.draravio.ftnshub.utils

import android.content.Context
import android.content.Intent
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.feature.tips.tipDetails.TipDetailsActivity

object UiManager {

    fun openTipDetailsScreen(context: Context, tipsContent: TipsContent) {
        val intent = Intent(context, TipDetailsActivity::class.java)
        intent.putExtra(TipDetailsActivity.TIP_KEY, tipsContent)
        context.startActivity(intent)
    }
}
