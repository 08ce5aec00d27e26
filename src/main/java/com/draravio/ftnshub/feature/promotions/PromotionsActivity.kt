/*
 * Shows one promo code's image, name and description, and the experts it applies to. All of this
 * comes from a PromoCodeResponse passed in the launching Intent under PROMO_CODE_RESPONSE_KEY.
 * onCreate sets the layout, reads that extra, then fills the views and wires the close button, and
 * initViews depends on promoCodeResponse already being set. A tap on an expert row comes back
 * through openExpertDetails, which opens ExpertDetailsActivity for that expert.
 */
package com.draravio.ftnshub.feature.promotions

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.PromoCodeResponse
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.utils.loadImageFromUrl

import kotlinx.android.synthetic.main.activity_promotions.*

class PromotionsActivity: AppCompatActivity(), PromotionsAdapter.ClickListener {

    private lateinit var adapter: PromotionsAdapter
    private lateinit var promoCodeResponse: PromoCodeResponse

    companion object {
        const val PROMO_CODE_RESPONSE_KEY = "PROMO_CODE_RESPONSE_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotions)

        cancelable_toolbar_title.text = getString(R.string.str_promotions)

        // The extra is required: a missing extras bundle or key throws here, before any view is
        // filled.
        promoCodeResponse =
            intent?.extras?.getParcelable<PromoCodeResponse>(PROMO_CODE_RESPONSE_KEY)!!

        initViews()
        bindButtons()
    }

    override fun openExpertDetails(expertId: String) {
        val intent = Intent(this, ExpertDetailsActivity::class.java)
        intent.putExtra("EXPERT_BUNDLE", ExpertBundle(expertId))
        startActivity(intent)
    }

    private fun initViews() {
        promotion_description_image.loadImageFromUrl(promoCodeResponse.promoCode?.mediaUrl)
        promotion_description_text.text = promoCodeResponse.promoCode?.description
        promotion_promotion_name.text = promoCodeResponse.promoCode?.name

        // users must be non-null or this throws. The adapter receives this activity as its click
        // listener.
        adapter = PromotionsAdapter(promoCodeResponse.users!!, this)
        recycle_promotions.adapter = adapter
        recycle_promotions.isNestedScrollingEnabled = false
    }

    private fun bindButtons() {
        btn_close_activity.setOnClickListener {
            finish()
        }
    }
}
