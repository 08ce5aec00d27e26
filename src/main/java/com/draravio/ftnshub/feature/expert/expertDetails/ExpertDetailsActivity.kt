/*
 * Shows one expert's profile screen. onCreate reads the expert id from the launching intent and
 * passes it to a view model factory. The header views are filled only when the view model's
 * profile LiveData emits. A bottom navigation bar swaps the media, plans and tips fragments into
 * one holder. The custom-plan button hands the profile's per-week prices to a payment sheet, and
 * the plan chosen there comes back through onPlanSelected and opens the payment summary. The click
 * listeners and price helpers read profile, which only the profile observer assigns.
 */
package com.draravio.ftnshub.feature.expert.expertDetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AllPlansPrices
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.ExpertProfile
import com.draravio.ftnshub.data.models.NewUser
import com.draravio.ftnshub.data.models.PaymentBundle
import com.draravio.ftnshub.data.models.WeekType
import com.draravio.ftnshub.feature.chat.ChatActivity
import com.draravio.ftnshub.feature.expert.expertDetails.media.ExpertDetailsMediaFragment
import com.draravio.ftnshub.feature.expert.expertDetails.plans.ExpertDetailsPlansFragment
import com.draravio.ftnshub.feature.expert.expertDetails.tips.ExpertDetailsTipsFragment
import com.draravio.ftnshub.feature.expert.payment.PaymentSummaryActivity
import com.draravio.ftnshub.subfeatures.PaymentModal
import com.draravio.ftnshub.subfeatures.PaymentModalSheetListener
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class ExpertDetailsActivity : AppCompatActivity(), PaymentModalSheetListener {

    private lateinit var viewModel : ExpertDetailsViewModel
    /**
     * Assigned on every profile emission. The message, follow and custom-plan listeners read it
     * when clicked, so they always use the latest profile.
     */
    private lateinit var profile : ExpertProfile
    private lateinit var expertId: String
    /**
     * One sheet is created per activity and reused for every custom-plan click; each click gives
     * it a fresh arguments bundle.
     */
    private lateinit var paymentModal: PaymentModal

    /**
     * Returning true marks the tapped item as selected, while false leaves the selection
     * unchanged. The tips fragment is the only one created without the expert id.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.expert_media -> {
                replaceFragment(ExpertDetailsMediaFragment().apply {
                    arguments = Bundle().apply {
                        putString(EXPERT_ID_KEY, expertId)
                    }
                })
                return@OnNavigationItemSelectedListener true
            }
            R.id.expert_plans -> {
                replaceFragment(ExpertDetailsPlansFragment().apply {
                    arguments = Bundle().apply {
                        putString(EXPERT_ID_KEY, expertId)
                    }
                })
                return@OnNavigationItemSelectedListener true
            }
            R.id.expert_tips -> {
                replaceFragment(ExpertDetailsTipsFragment())
                return@OnNavigationItemSelectedListener true
            }
            else -> return@OnNavigationItemSelectedListener false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_details)
        findViewById<TextView>(R.id.cancelable_toolbar_title).text = resources.getString(R.string.str_expert)

        // A missing extra or bundle throws here and ends onCreate. expertId has to be set before
        // the next calls, because both the navigation listener and the view model factory read it.
        val expertBundle = intent?.extras?.getParcelable<ExpertBundle>("EXPERT_BUNDLE") ?: throw NullPointerException()
        expertId = expertBundle.id
        paymentModal = PaymentModal()

        initSectionsView()

        bindViewModel()

        bindButtons()
    }

    private fun initSectionsView() {
        with(findViewById<BottomNavigationView>(R.id.navigation)) {
            setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
            // A null tint list keeps the icons' own drawable colors instead of the default
            // selected/unselected tint.
            itemIconTintList = null
            // Setting the selected item fires the listener above, so the media fragment is loaded
            // as soon as the screen opens.
            selectedItemId = R.id.expert_media
        }
    }

    /**
     * The payment sheet returns the chosen plan through this callback, and the three strings are
     * passed on unchanged.
     */
    override fun onPlanSelected(planType: String, weekType: String, price: String) {
        proceedToPaymentSummary(planType, weekType, price)
    }

    private fun bindButtons() {
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.createCustomPlan).setOnClickListener {
            // prices of every plan for each week length
            val allPlans = AllPlansPrices(
                    priceForBothFourWeekType = getPriceForBothForWeekType(profile, WeekType.FourWeeks),
                    priceForBothEightWeekType = getPriceForBothForWeekType(profile, WeekType.EightWeeks),
                    priceForBothTwelveWeekType = getPriceForBothForWeekType(profile, WeekType.TwelveWeeks),
                    priceForWorkoutFourWeekType = getTrainingPriceForWeekType(profile, WeekType.FourWeeks),
                    priceForWorkoutEightWeekType = getTrainingPriceForWeekType(profile, WeekType.EightWeeks),
                    priceForWorkoutTwelveWeekType = getTrainingPriceForWeekType(profile, WeekType.TwelveWeeks),
                    priceForNutritionFourWeekType = getNutritionPriceForWeekType(profile, WeekType.FourWeeks),
                    priceForNutritionEightWeekType = getNutritionPriceForWeekType(profile, WeekType.EightWeeks),
                    priceForNutritionTwelveWeekType = getNutritionPriceForWeekType(profile, WeekType.TwelveWeeks)
            )
            // The prices are stored under the "PLAN_TYPE" key.
            val bundle = Bundle()
            bundle.putParcelable("PLAN_TYPE", allPlans)
            paymentModal.apply {
                arguments = bundle
            }.show(supportFragmentManager, "Payment Modal Both")

        }
    }

    /**
     * "1" shows the follow icon. "0" and any other status value show the unfollow icon.
     */
    private fun setFollowBtnImage(followCodeStatus: String) {
        val followId = when (followCodeStatus) {
            "0" -> R.drawable.ic_unfollow_user_new
            "1" -> R.drawable.ic_follow_user_new
            else -> {
               R.drawable.ic_unfollow_user_new
            }
        }
        findViewById<ImageButton>(R.id.followBtn).apply {
            setImageResource(followId)
        }
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(this,
                ExpertViewModelFactory(expertId)).get(ExpertDetailsViewModel::class.java)

        // The view model emits a View visibility constant, which is applied to the spinner as is.
        viewModel.loading.observe(this, Observer<Int> {
            findViewById<ProgressBar>(R.id.expert_details_loading).visibility = it
        })

        // Each tip gets a NewUser built from the expert's own id, name, image fields and types,
        // with empty lists. After that the container is shown and the header is refreshed.
        viewModel.profile.observe(this, Observer<ExpertProfile> {
            profile = it
            for (tip in profile.tips) {
                with(it) {
                    tip.user = NewUser(
                            id,
                            fullname,
                            image,
                            imageUrl,
                            socialType,
                            type,
                            ArrayList<String>(),
                            ArrayList<String>())
                }
            }
            findViewById<ConstraintLayout>(R.id.expert_details_container).visibility = View.VISIBLE
            updateExpertProfile(it.followStatus)
        })

        viewModel.error.observe(this, Observer<String> {
            // The match is a substring test, so any error text that contains this phrase takes the
            // empty-posts branch and shows no error bar.
            if (it.contains("No posts found")) {
                // The grid is there only while the media tab is shown.
                findViewById<RecyclerView>(R.id.expert_details_grid_view)?.gone()
                findViewById<TextView>(R.id.noPostsImage)?.visible()
            } else showErrorFloatingCafebar(this, it)
        })
    }

    /**
     * Runs on every profile emission and re-registers each click listener every time. The follow
     * icon changes only when a new profile arrives, not when the button is tapped.
     */
    private fun updateExpertProfile(followStatus: String) {
        findViewById<Group>(R.id.expertViewsGroup).visible()
        setFollowBtnImage(followStatus)
        findViewById<Button>(R.id.startMessageBtn).setOnClickListener {
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("SECOND_USER_ID", profile.id)
            intent.putExtra("SECOND_USER_IMAGE", profile.image)
            startActivity(intent)
        }
        findViewById<MaterialRatingBar>(R.id.expert_details_rating).apply {
            // rating is converted to Float for the rating bar.
            rating = profile.rating.toFloat()
        }

        findViewById<CircleImageView>(R.id.expert_details_photo).apply {
            loadImageFromUrl(profile.imageUrl, placeHolder = R.drawable.user_place_holder)
        }

        findViewById<TextView>(R.id.expert_details_name).apply {
            text = profile.fullname
        }

        findViewById<TextView>(R.id.expert_details_followers).apply {
            text = profile.follower
        }

        findViewById<TextView>(R.id.expert_details_following).apply {
            text = profile.follow
        }

        findViewById<ImageButton>(R.id.followBtn).setOnClickListener {
            // Acts as a toggle. A status of "0" requests "1", and any other status requests "0".
            if(profile.followStatus == "0") {
                viewModel.followUser(profile.id, "1")

            } else {
                viewModel.followUser(profile.id, "0")
            }
        }
    }

    /**
     * Adds the training and nutrition prices as integers and returns the sum as text. For example,
     * "40" and "25" give "65", and a missing nutrition price counts as "0", giving "40". A price
     * string that is not a whole number makes toInt throw NumberFormatException.
     */
    private fun getPriceForBothForWeekType(expertProfile: ExpertProfile, weekType: WeekType): String {


        return (getTrainingPriceForWeekType(expertProfile, weekType).toInt()
                + getNutritionPriceForWeekType(expertProfile, weekType).toInt())
                .toString()
    }

    private fun getNutritionPriceForWeekType(expertProfile: ExpertProfile, weekType: WeekType): String {
        // Only the first entry matching the week type is used; with no match, the price is "0",
        // as for a price never set.
        return expertProfile.nutritionPrice.filter { nutritionPrice ->
            nutritionPrice.weekType == weekType.type
        }.map { nutritionPrice ->
            nutritionPrice.price
        }.firstOrNull() ?: "0"
    }

    /**
     * Works like the nutrition lookup, but over programPrice. The first entry whose weekType
     * matches is used, and "0" is returned when none match.
     */
    private fun getTrainingPriceForWeekType(expertProfile: ExpertProfile, weekType: WeekType): String {
        return expertProfile.programPrice.filter { programPrice ->
            programPrice.weekType == weekType.type
        }.map { programPrice ->
            programPrice.price
        }.firstOrNull() ?: "0"
    }

    private fun proceedToPaymentSummary(planType: String, weekType: String, price: String) {
        val intent = Intent(this, PaymentSummaryActivity::class.java)
        // The payment bundle carries the expert's profile id together with the chosen plan type,
        // week type and price.
        intent.putExtra("PAYMENT_BUNDLE", PaymentBundle(profile.id, planType, weekType, price))
        startActivity(intent)
    }

    private fun replaceFragment(fragment: Fragment) {
        // No back-stack entry is added. Pressing back therefore leaves the activity instead of
        // returning to the previous tab.
        supportFragmentManager.beginTransaction()
                .replace(R.id.profileFragmentHolder, fragment)
                .commit()
    }

    companion object {
        /**
         * The expert id is stored in the media and plans fragments' arguments under this key.
         */
        const val EXPERT_ID_KEY = "EXPERT_ID_KEY"
        const val DETAILS_REQUEST_CODE  = 1002
    }
}
