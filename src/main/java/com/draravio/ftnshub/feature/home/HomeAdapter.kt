/*
 * Feeds a RecyclerView with a mixed home list. getItemViewType maps each HomeViews item in
 * homeList to an integer type. onCreateViewHolder inflates the matching layout into one of the
 * inner holders, and onBindViewHolder casts both holder and item back to that pairing before
 * binding. After the first load from updateList, the update methods let the caller replace or
 * insert single sections (experts, gyms, tips, free workout), each followed by a notify call that
 * covers only the changed positions. The inner holders share the adapter's delegates and user
 * fields, so taps on posts, tips, experts, programs and votes leave through those delegates, and
 * sections whose data is still null show a loading state until a later update replaces the item.
 */
package com.draravio.ftnshub.feature.home

import android.content.Intent
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.GymWithBranchesModel
import com.draravio.ftnshub.data.models.HomeBody
import com.draravio.ftnshub.data.models.HomeExperts
import com.draravio.ftnshub.data.models.HomeFreeWorkout
import com.draravio.ftnshub.data.models.HomeGymsAvailable
import com.draravio.ftnshub.data.models.HomeHowToUse
import com.draravio.ftnshub.data.models.HomePromoCode
import com.draravio.ftnshub.data.models.HomeSectionHeader
import com.draravio.ftnshub.data.models.HomeTips
import com.draravio.ftnshub.data.models.HomeViews
import com.draravio.ftnshub.data.models.PromoCodeResponse
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.data.models.TopExpertWrapper
import com.draravio.ftnshub.data.models.WorkoutDetails
import com.draravio.ftnshub.feature.coachaddplans.ChooseProgramFragment
import com.draravio.ftnshub.feature.expert.expertDetails.plans.ExpertDetailsPlansFragment
import com.draravio.ftnshub.feature.freeworkout.FreeWorkoutFragment
import com.draravio.ftnshub.feature.gyms.GymsAvailableAdapter
import com.draravio.ftnshub.feature.profile.programs.ProgramActionsDelegate
import com.draravio.ftnshub.feature.promotions.PromotionsActivity
import com.draravio.ftnshub.feature.tips.TipsActivity
import com.draravio.ftnshub.utils.UiManager
import com.draravio.ftnshub.utils.ViewUtil
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.makeGenericImageUrl
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.views.homeView.HomeExpertsView
import com.draravio.ftnshub.views.homeView.HowToUseView
import com.draravio.ftnshub.views.homeView.PostView
import com.draravio.ftnshub.views.tipViews.TipView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.card.MaterialCardView

/**
 * homeList is the only source of positions. updateList clears and refills the list object it
 * holds, so a list passed in here is emptied and refilled along with it, while updateTips and
 * updateFreeWorkouts may swap in a new list object. currentUserImage is read by every post bind
 * and is changed only by updateList.
 */
class HomeAdapter(
    private var homeList: MutableList<HomeViews> = mutableListOf<HomeViews>(),
    private val postActionsDelegate: HomeFragment.PostActionsDelegate,
    private var currentUserImage: String? = null,
    private val tipActionsDelegate: TipView.TipActionsDelegate,
    val workoutActionsDelegate: ExpertDetailsPlansFragment.WorkoutActionsDelegate,
    val programActionsDelegate: ProgramActionsDelegate,
    val openMoreFragmentDelegate: ChooseProgramFragment.FragmentsCreationDelegate,
    private val topExpertsActionsDelegate: HomeExpertsView.TopExpertsActionsDelegate,
    private val willShowAuthorInfo: Boolean,
    val currentUserId: String,
    private val userType: String

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; all three places must use the same constants, and the values only need to
     * differ from one another.
     */
    companion object {
        const val TYPE_HOW_TO_USE = 11
        const val TYPE_HOME_EXPERTS = 12
        const val TYPE_PROMO_CODE = 13
        const val TYPE_TIPS = 14
        const val TYPE_FREE_WORKOUT = 15
        const val TYPE_FEEDS = 16
        const val TYPE_SECTION_HEADER = 20
        const val TYPE_GYMS_AVAILABLE = 21

    }

    /**
     * Inflates the layout for one view type with attachToRoot false, because RecyclerView attaches
     * the row itself. The throw is reached only if getItemViewType returns a value not listed
     * here, which its current branches cannot.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HOW_TO_USE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_how_to_use, parent, false)
                HowToUseViewHolder(view)
            }

            TYPE_SECTION_HEADER -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_section_header, parent, false)
                SectionHeaderViewHolder(view)
            }

            TYPE_HOME_EXPERTS -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_experts, parent, false)
                HomeExpertsViewHolder(view)
            }

            TYPE_PROMO_CODE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_promo_code, parent, false)
                PromoCodeViewHolder(view)
            }

            TYPE_TIPS -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_tip_home, parent, false)
                TipsViewHolder(view)
            }

            TYPE_FREE_WORKOUT -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_free_workout_home, parent, false)
                FreeWorkoutViewHolder(view)
            }

            TYPE_FEEDS -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_post, parent, false)
                PostsViewHolder(view)
            }

            TYPE_GYMS_AVAILABLE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_gym_section, parent, false)
                HomeGymsViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Swaps new experts data in at the last HomeExperts position and rebinds only that row; with
     * no experts item in the list it does nothing, so this cannot add the section.
     */
    fun updateTopExperts(displayedExperts: HomeExperts) {
        val expertsPosition = homeList.indexOfLast { it is HomeExperts }
        if (expertsPosition != -1) {
            homeList[expertsPosition] = displayedExperts
            notifyItemChanged(expertsPosition)
        }
    }

    /**
     * With isError false, replaces the last HomeGymsAvailable item and rebinds it; with isError
     * true the gymsAvailable argument is ignored, and the whole gyms section is removed instead,
     * located by its header text.
     */
    fun updateGymsInfo(gymsAvailable: HomeGymsAvailable,isError : Boolean = false) {
        if (isError){
            // The header is matched against the localized title taken from the application
            // context, so the header item must have been built from the same string resource, or
            // nothing is removed.
            val gymsPosition = homeList.indexOfLast {
                return@indexOfLast  it is HomeSectionHeader && it.header == App.application.getString(R.string.home_gyms_section_title)
            }
            if (gymsPosition != -1) {
                // drop both the gyms section header and the gyms item that follows it
                homeList.removeAt(gymsPosition)
                // Same index again: after the first removal, the item that followed the header has
                // shifted into gymsPosition. This assumes the header is never the last item,
                // otherwise this second removal is out of range.
                homeList.removeAt(gymsPosition)
                // One range notification covers both rows, matching the two removals at
                // gymsPosition.
                notifyItemRangeRemoved(gymsPosition , 2)
            }
        }else{
            val gymsPosition = homeList.indexOfLast { it is HomeGymsAvailable }
            if (gymsPosition != -1) {
                homeList[gymsPosition] = gymsAvailable
                notifyItemChanged(gymsPosition)
            }
        }
    }

    /**
     * Replaces the existing tips item if there is one; otherwise inserts a new section header with
     * tipTitle, plus the tip, directly after the last promo code item.
     */
    fun updateTips(displayedTip: HomeTips, tipTitle: String) {
        val tipPosition = homeList.indexOfLast { it is HomeTips }
        if (tipPosition != -1) {
            homeList[tipPosition] = displayedTip
            notifyItemChanged(tipPosition)
        } else {
            // If there is no promo code item this is -1, so both slices below start at index 0 and
            // the tips section is inserted at the top of the list.
            val promoCodePosition = homeList.indexOfLast { it is HomePromoCode }
            // Example: a promo code at index 3 of a 10-item list gives items as indices 4 to 9 and
            // newList as indices 0 to 3. Adding the header, the tip and then items gives 12
            // entries, and positions 4 and 5 are reported as inserted. Both slices come from
            // separate toMutableList copies, so homeList is untouched until it is reassigned.
            val items = homeList.toMutableList().subList(promoCodePosition + 1, homeList.size)
            val newList = homeList.toMutableList().subList(0, promoCodePosition + 1)
            newList.add(HomeSectionHeader(tipTitle))
            newList.add(displayedTip)
            newList.addAll(items)
            homeList = newList
            notifyItemRangeInserted(promoCodePosition + 1, 2)
        }
    }

    /**
     * Ignores a null workout. Otherwise replaces the existing free workout item, or, if none
     * exists, inserts it right after the section header whose text equals workoutTitle; without
     * that header nothing changes.
     */
    fun updateFreeWorkouts(displayedWorkout: HomeFreeWorkout?, workoutTitle: String) {
        if (displayedWorkout == null) return
        val freeWorkoutPosition = homeList.indexOfLast { it is HomeFreeWorkout }
        if (freeWorkoutPosition != -1) {
            homeList[freeWorkoutPosition] = displayedWorkout
            notifyItemChanged(freeWorkoutPosition)
        } else {
            val sectionHeaderPosition =
                homeList.indexOfLast { it is HomeSectionHeader && it.header == workoutTitle }
            if (sectionHeaderPosition == -1) return
            val items = homeList.toMutableList().subList(sectionHeaderPosition + 1, homeList.size)
            val newList = homeList.toMutableList().subList(0, sectionHeaderPosition + 1)
            newList.add(displayedWorkout)
            newList.addAll(items)
            homeList = newList
            // One row is inserted at sectionHeaderPosition + 1; for example, a header at index 5
            // puts the workout at index 6 and shifts every later row down by one.
            notifyItemInserted(sectionHeaderPosition + 1)
        }
    }

    /**
     * Dispatches on the same type getItemViewType gives, so each cast of holder and item matches
     * what onCreateViewHolder built for that position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HOW_TO_USE -> {
                val viewHolder = holder as HowToUseViewHolder
                viewHolder.bind()
            }

            TYPE_SECTION_HEADER -> {
                val viewHolder = holder as SectionHeaderViewHolder
                viewHolder.bind(homeList[position] as HomeSectionHeader)
            }

            TYPE_HOME_EXPERTS -> {
                val viewHolder = holder as HomeExpertsViewHolder
                val itemsData = homeList[position] as HomeExperts
                viewHolder.bind(itemsData.expertList)
            }

            TYPE_PROMO_CODE -> {
                val viewHolder = holder as PromoCodeViewHolder
                val promoCode = homeList[position] as HomePromoCode
                viewHolder.bind(promoCode.promoCode)
            }

            TYPE_TIPS -> {
                val viewHolder = holder as TipsViewHolder
                val tips = homeList[position] as HomeTips
                tips.tipsContent.let { viewHolder.bind(it) }
            }

            TYPE_FREE_WORKOUT -> {
                val viewHolder = holder as FreeWorkoutViewHolder
                val freeWorkout = homeList[position] as HomeFreeWorkout
                viewHolder.bind(freeWorkout.profilePlan)
            }

            TYPE_FEEDS -> {
                val viewHolder = holder as PostsViewHolder
                val homePost = homeList[position] as HomeBody
                viewHolder.onBind(homePost)
            }

            TYPE_GYMS_AVAILABLE -> {
                val viewHolder = holder as HomeGymsViewHolder
                val gymsInfo = homeList[position] as HomeGymsAvailable
                viewHolder.onBind(gymsInfo.gymsInfoList)
            }

        }
    }

    override fun getItemCount(): Int = homeList.size


    override fun getItemViewType(position: Int): Int {
        val homeView = homeList[position]

        // This when has no else branch, so the compiler accepts it only while these cases cover
        // every HomeViews subtype. A new subtype needs a constant, a branch in onCreateViewHolder
        // and a branch in onBindViewHolder.
        return when (homeView) {
            is HomeHowToUse -> TYPE_HOW_TO_USE
            is HomeExperts -> TYPE_HOME_EXPERTS
            is HomeSectionHeader -> TYPE_SECTION_HEADER
            is HomePromoCode -> TYPE_PROMO_CODE
            is HomeTips -> TYPE_TIPS
            is HomeFreeWorkout -> TYPE_FREE_WORKOUT
            is HomeBody -> TYPE_FEEDS
            is HomeGymsAvailable -> TYPE_GYMS_AVAILABLE
        }
    }

    /**
     * Replaces the whole list and the user image together; notifyDataSetChanged rebinds every row,
     * which also carries the new image into posts already on screen.
     */
    fun updateList(newList: List<HomeViews>, userImage: String) {
        homeList.clear()
        homeList.addAll(newList)
        currentUserImage = userImage
        notifyDataSetChanged()
    }

    /**
     * The root of item_home_post must be a PostView for the cast to succeed. Each bind passes the
     * adapter's currentUserImage, so it reflects the value set by the latest updateList.
     */
    inner class PostsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(homePost: HomeBody) {
            (view as PostView).initView(
                homeBody = homePost,
                postActionsDelegate = postActionsDelegate,
                currentUserImage = currentUserImage
            )
        }
    }

    /**
     * Always shows the same five how-to-use drawables; the root view of item_home_how_to_use must
     * be a HowToUseView for the cast.
     */
    inner class HowToUseViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            val images =
                listOf(R.drawable.how_to_use1, R.drawable.how_to_use2, R.drawable.how_to_use3,R.drawable.how_to_use4,R.drawable.how_to_use5)
            (view as HowToUseView).initViews(
                images = images
            )
        }
    }

    /**
     * Sets only the header text; this same text is what updateGymsInfo and updateFreeWorkouts
     * compare against to find a section.
     */
    inner class SectionHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(homeSectionHeader: HomeSectionHeader) {
            view.findViewById<TextView>(R.id.home_section_header).text =
                homeSectionHeader.header
        }
    }

    /**
     * A null expert list puts the view into its loading state; a non-null list, even an empty one,
     * is passed on together with the experts delegate and userType.
     */
    inner class HomeExpertsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(experts: List<TopExpertWrapper>?) {
            experts?.let {
                (view as HomeExpertsView).initViews(
                    it,
                    topExpertsActionsDelegate,
                    userType
                )
            } ?: (view as HomeExpertsView).showLoading()


        }
    }

    /**
     * Loads the promo image, whose URL is null when promoCode is absent, and opens
     * PromotionsActivity with the whole response. Passing it through putExtra requires
     * PromoCodeResponse to be a type putExtra accepts, such as Parcelable or Serializable.
     */
    inner class PromoCodeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(promoCodeResponse: PromoCodeResponse) {
            itemView.findViewById<ImageView>(R.id.image_promo_home).loadImageFromUrl(
                url = promoCodeResponse.promoCode?.mediaUrl
            )
            // Set again on every bind, replacing the earlier listener, so a recycled row opens the
            // response it now shows.
            itemView.setOnClickListener {
                val intent = Intent(view.context, PromotionsActivity::class.java).apply {
                    putExtra("PROMO_CODE_RESPONSE_KEY", promoCodeResponse)
                }
                view.context.startActivity(intent)
            }
        }
    }

    /**
     * Null content shows the shimmer and hides the tip container; non-null content reverses that,
     * fills the TipView and wires its two click targets.
     */
    inner class TipsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            tipsContent: TipsContent?
        ) {
            if (tipsContent != null) {
                itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerViewTip).gone()
                itemView.findViewById<ConstraintLayout>(R.id.mainTipContainer).visible()
                itemView.findViewById<TipView>(R.id.tipView).initView(
                    tipsContent,
                    willShowAuthorInfo,
                    false,
                    currentUserId,
                    tipActionsDelegate
                    )

                // Show more opens the full TipsActivity list, while the card tap below opens
                // details for this one tip only.
                itemView.findViewById<TextView>(R.id.btn_show_more_tips).setOnClickListener {
                    itemView.context.startActivity(Intent(itemView.context, TipsActivity::class.java))
                }

                // The card is looked up inside the TipView, and its listener captures the
                // tipsContent bound now, so a recycled row opens its current tip.
                itemView.findViewById<TipView>(R.id.tipView).findViewById<MaterialCardView>(
                    R.id.tip_home_card_view
                ).setOnClickListener {
                    UiManager.openTipDetailsScreen(itemView.context,tipsContent )
                }

            } else {
                itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerViewTip).visible()
                itemView.findViewById<ConstraintLayout>(R.id.mainTipContainer).gone()
            }
        }
    }

    /**
     * A non-null list gets a fresh GymsAvailableAdapter on every bind; a null list shows the
     * shimmer and hides the inner RecyclerView.
     */
    inner class HomeGymsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(gymsInfo: List<GymWithBranchesModel>?) {

            if (gymsInfo != null) {
                itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerViewGyms).gone()
                itemView.findViewById<RecyclerView>(R.id.gymsRecycler).visible()
                itemView.findViewById<RecyclerView>(R.id.gymsRecycler).adapter =
                    GymsAvailableAdapter(gymsInfo)
            } else {
                itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerViewGyms).visible()
                itemView.findViewById<RecyclerView>(R.id.gymsRecycler).gone()
            }
        }
    }


    /**
     * Fills the free workout card from a WorkoutDetails, or shows only the shimmer while it is
     * null.
     */
    inner class FreeWorkoutViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(workout: WorkoutDetails?) {

            if (workout != null) {
                itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerViewWorkout).gone()
                itemView.findViewById<ConstraintLayout>(R.id.mainWorkoutContainer).visible()

                itemView.findViewById<ImageView>(R.id.coach_image_view).loadImageFromUrl(
                    workout.user.imageUrl,
                    placeHolder = R.drawable.expert_placeholder
                )

                itemView.findViewById<TextView>(R.id.coach_name).text =
                    workout.user.fullname

                // Coach subtitle: a null or empty subType falls back to the str_trainer string;
                // otherwise the entries are joined, so a list of "Yoga" and "Pilates" shows as
                // "Yoga & Pilates".
                itemView.findViewById<TextView>(R.id.coach_desc).text =
                    if (workout.user.subType.isNullOrEmpty())
                        itemView.context.getString(R.string.str_trainer)
                    else {
                        workout.user.subType?.joinToString(" & ")
                    }

                itemView.findViewById<ImageView>(R.id.exercise_background_image).loadImageFromUrl(
                    workout.file.image.makeGenericImageUrl()
                )

                itemView.findViewById<TextView>(R.id.exercise_name).text =
                    workout.file.filename

                itemView.findViewById<TextView>(R.id.exercise_desc_first).text =
                    workout.file.description

                handleVotes(workout, itemView)

                // Tapping the background image asks programActionsDelegate to open the program,
                // passing the file's id, name and image as a Triple together with its type.
                itemView.findViewById<ImageView>(R.id.exercise_background_image).setOnClickListener {
                    programActionsDelegate.openProgramDetails(
                        workout.file.run { Triple(id, filename, image) },
                        workout.file.type
                    )
                }

                // Show more is made visible on each non-null bind and pushes a new
                // FreeWorkoutFragment, added to the back stack.
                itemView.findViewById<TextView>(R.id.btn_show_more_workout).visible()
                itemView.findViewById<TextView>(R.id.btn_show_more_workout).setOnClickListener {
                    openMoreFragmentDelegate.addNewFragment(FreeWorkoutFragment(), addToBackStack = true)
                }

            } else {
                itemView.findViewById<ShimmerFrameLayout>(R.id.shimmerViewWorkout).visible()
                itemView.findViewById<ConstraintLayout>(R.id.mainWorkoutContainer).gone()
            }
        }

        /**
         * Wires the up and down vote buttons for this workout, then sets both icons and the count
         * label from its current votes. A click updates the workout object through toggleVote,
         * refreshes the row's views at once, and reports the vote through workoutActionsDelegate.
         */
        private fun handleVotes(workout: WorkoutDetails, itemView: View) {
            itemView.findViewById<ImageView>(R.id.btn_vote_up).setOnClickListener {

                // Acts only when the current user's vote is not already "1", so a second tap on up
                // changes nothing.
                if (workout.votingType(userId = currentUserId) != "1") {
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                    workout.toggleVote(
                        userId = currentUserId,
                        voteType = "1"
                    )
                    itemView.findViewById<ImageView>(R.id.btn_vote_up)
                        .setImageResource(R.drawable.ic_vote_up_green)
                    itemView.findViewById<ImageView>(R.id.btn_vote_down)
                        .setImageResource(R.drawable.ic_vote_down)
                    // The count is read after toggleVote, so the label already includes this vote.
                    itemView.findViewById<TextView>(R.id.votes_number).text =
                        workout.votesCount().toString()

                    workoutActionsDelegate.voteWorkout(
                        workout.file.id,
                        "1"
                    )

                    // The spring offset here is -25F, and the down button uses the opposite sign.
                    ViewUtil.playSpringAnimation(it, -25F)
                }
            }
            itemView.findViewById<ImageView>(R.id.btn_vote_down).setOnClickListener {

                // Mirror of the up button for vote type "0": a tap while the user's vote is
                // already "0" does nothing.
                if (workout.votingType(currentUserId) != "0") {
                    it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                    workout.toggleVote(
                        userId = currentUserId,
                        voteType = "0"
                    )
                    itemView.findViewById<ImageView>(R.id.btn_vote_down)
                        .setImageResource(R.drawable.ic_vote_down_red)
                    itemView.findViewById<ImageView>(R.id.btn_vote_up)
                        .setImageResource(R.drawable.ic_vote_up)


                    workoutActionsDelegate.voteWorkout(
                        workout.file.id, "0"
                    )

                    itemView.findViewById<TextView>(R.id.votes_number).text =
                        workout.votesCount().toString()

                    ViewUtil.playSpringAnimation(it, 25F)
                }
            }

            // Icons start plain, as the holder may still show another workout's vote, and are only
            // set from the current vote when the workout has votes at all.
            itemView.findViewById<ImageView>(R.id.btn_vote_up).setImageResource(R.drawable.ic_vote_up)
            itemView.findViewById<ImageView>(R.id.btn_vote_down).setImageResource(R.drawable.ic_vote_down)
            // With no votes at all both icons stay plain; otherwise "0" highlights down, "1"
            // highlights up, and any other value leaves both plain.
            if (workout.votes.isNotEmpty()) {
                when (workout.votingType(currentUserId)) {
                    "0" -> itemView.findViewById<ImageView>(R.id.btn_vote_down)
                        .setImageResource(R.drawable.ic_vote_down_red)

                    "1" -> itemView.findViewById<ImageView>(R.id.btn_vote_up)
                        .setImageResource(R.drawable.ic_vote_up_green)

                    else -> {
                        itemView.findViewById<ImageView>(R.id.btn_vote_up)
                            .setImageResource(R.drawable.ic_vote_up)
                        itemView.findViewById<ImageView>(R.id.btn_vote_down)
                            .setImageResource(R.drawable.ic_vote_down)
                    }
                }
            }

            val votesNumber = workout.votesCount().toString()

            // The str_vote text replaces the number only when the workout has no votes or a zero
            // count and the current user's type is "-1". For example, a zero count with type "1"
            // shows "0", and a workout with votes and a count of 4 shows "4".
            itemView.findViewById<TextView>(R.id.votes_number).text =
                if (workout.votes.isEmpty() || workout.votesCount() == 0) {
                    if (workout.votingType(currentUserId) == "-1")
                        itemView.context.getString(R.string.str_vote)
                    else {
                        votesNumber
                    }
                } else {
                    votesNumber
                }
        }
    }


}
