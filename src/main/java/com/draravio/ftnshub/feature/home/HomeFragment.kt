/*
 * Builds the home screen's feed: each time the home view model publishes posts, the fragment makes
 * a new HomeAdapter and fills it with sections in a fixed order. The sections are how-to-use,
 * gyms, top experts, an optional promo code, a tip and a free workout, followed by the posts. In
 * the same step it asks the tips, free workouts, experts and gyms view models to reload, and their
 * observers then fill those sections in place. The host activity must implement four delegate
 * interfaces, which onAttach checks, and must be a NavigationActivity for the adapter. Setup runs
 * once for each inflated view, while the observers are bound again on every onViewCreated.
 */
package com.draravio.ftnshub.feature.home

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.HomeBody
import com.draravio.ftnshub.data.models.HomeExperts
import com.draravio.ftnshub.data.models.HomeFreeWorkout
import com.draravio.ftnshub.data.models.HomeGymsAvailable
import com.draravio.ftnshub.data.models.HomeHowToUse
import com.draravio.ftnshub.data.models.HomePromoCode
import com.draravio.ftnshub.data.models.HomeSectionHeader
import com.draravio.ftnshub.data.models.HomeViews
import com.draravio.ftnshub.data.models.HomeTips
import com.draravio.ftnshub.data.models.PromoCodeResponse
import com.draravio.ftnshub.data.models.ResponseStatus
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.feature.coachaddplans.ChooseProgramFragment
import com.draravio.ftnshub.feature.expert.ExpertViewModel
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.freeworkout.FreeWorkoutsViewModel
import com.draravio.ftnshub.feature.gyms.GymsViewModel
import com.draravio.ftnshub.feature.home.postDetails.PostDetailsActivity
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.profile.programs.ProgramsFragment
import com.draravio.ftnshub.feature.tips.TipsViewModel
import com.draravio.ftnshub.subfeatures.CommentFieldDialog
import com.draravio.ftnshub.subfeatures.OnCommentSubmitListener
import com.draravio.ftnshub.subfeatures.ReportModal
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.utils.StateChangesManager
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : Fragment() {
    // Replaced by a new adapter on every posts emission, so code that runs before the first
    // emission must check isInitialized.
    private lateinit var homeAdapter: HomeAdapter
    private lateinit var homeFragmentDelegate: HomeFragmentDelegate
    private lateinit var fragmentsCreationDelegate: ChooseProgramFragment.FragmentsCreationDelegate
    private lateinit var notificationsDelegate: ActivityNotificationsDelegate
    private lateinit var activityDelegate: ProgramsFragment.ProgramDetailsCommunicator

    // Assigned in initViewModels, which runs after onAttach, so the refresh listener and observers
    // only touch it after setup.
    internal lateinit var homeViewModel: HomeViewModel
    private lateinit var tipsViewModel: TipsViewModel
    private lateinit var freePlansViewModel: FreeWorkoutsViewModel
    private lateinit var expertsViewModel: ExpertViewModel
    private lateinit var gymsViewModel: GymsViewModel

    private lateinit var reportModal: ReportModal
    // Created again whenever one-time setup runs for a newly inflated view, because it is tied to
    // the current context.
    private lateinit var progressDialog : ProgressDialog

    /**
     * create companion object instance of home fragment
     */
    companion object {
        @JvmStatic
        private var cachedFragment: HomeFragment? = null

        @JvmStatic
        fun getInstance(): HomeFragment {
            // Every call returns the same instance, along with the fields it kept, until that
            // instance is destroyed with its activity or tab; the next call then makes a new one.
            if (cachedFragment == null) {
                cachedFragment = HomeFragment()
            }
            return cachedFragment!!
        }
        /**
         * Intent extra key under which the openDetailsView observer passes the post to
         * PostDetailsActivity.
         */
        const val POST_INFO = "POST_INFO"
    }

    private var rootView: View? = null
    // True means the current root view still needs its one-time setup in onViewCreated; it starts
    // true so the first view gets that setup.
    private var isCreatedBeforeFlag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onDestroyView clears rootView, so a new view is inflated after every view teardown and
        // the flag is raised again so setup reruns for it.
        if (rootView == null) {
            isCreatedBeforeFlag = true
            rootView = inflater.inflate(R.layout.fragment_home, container, false)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs once per inflated view, while bindViewModels below runs on every call;
        // progressDialog and the view models must exist before bindViewModels uses them.
        if (isCreatedBeforeFlag) {
            isCreatedBeforeFlag = false
            initViews()
            progressDialog = getProgressDialogue(context!!,getString(R.string.str_loading))
            // Asks the host activity, stored in onAttach, to refresh its badge counts whenever a
            // new home view is set up.
            notificationsDelegate.getBadgesCount()

            initViewModels()
        }

        bindViewModels()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache is cleared only when it still holds this instance, so a newer cached fragment
        // is not dropped by an older one's teardown.
        if (cachedFragment == this) cachedFragment = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        log(this, "Nora: home destroyed")
        rootView = null

        // posts is observed with the fragment as owner, which outlives the view; without removal,
        // the next bindViewModels would add a second observer and each emission would rebuild the
        // list twice.
        homeViewModel.posts.removeObservers(this)
    }

    private fun initViewModels() {
        // ViewModelProviders.of(this) scopes every view model to this fragment, so when setup
        // reruns for a new view it gets back the same instances and their data.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        tipsViewModel = ViewModelProviders.of(this).get(TipsViewModel::class.java)
        freePlansViewModel = ViewModelProviders.of(this).get(FreeWorkoutsViewModel::class.java)
        expertsViewModel = ViewModelProviders.of(this).get(ExpertViewModel::class.java)
        gymsViewModel = ViewModelProviders.of(this).get(GymsViewModel::class.java)

        // The swipe-to-refresh listener calls the same method, so pulling to refresh repeats this
        // first load.
        homeViewModel.getUserFromDatabase()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // All four casts must succeed; a failing cast is rethrown with the context in its message,
        // so a host missing an interface fails at attach time rather than at first use.
        try {
            homeFragmentDelegate = context as HomeFragmentDelegate
            notificationsDelegate = context as ActivityNotificationsDelegate
            fragmentsCreationDelegate = context as ChooseProgramFragment.FragmentsCreationDelegate
            activityDelegate = context as ProgramsFragment.ProgramDetailsCommunicator
        } catch (e: ClassCastException) {
            throw ClassCastException("$context Must implement HomeFragmentDelegate")
        }
    }


    private fun initViews(){
        reportModal = ReportModal()
        // The lambda reads homeViewModel only when a refresh happens, so registering it before
        // initViewModels assigns the field is fine.
        requireView().swipeRefreshLayout.setOnRefreshListener {
            homeViewModel.getUserFromDatabase()
        }
    }


    private fun bindViewModels() {
        // The triple carries the posts, a string passed to the adapter with the list, and an
        // optional promo code that decides whether the promo section appears.
        homeViewModel.posts.observe(this,
            Observer<Triple<List<HomeBody>, String,PromoCodeResponse?>> {
                tipsViewModel.getUserFromDatabase(true)
                freePlansViewModel.getUserFromDatabase(true)
                expertsViewModel.getUserFromDatabase(true)
                gymsViewModel.getUserFromDatabase(true)

                // A new adapter is built here on each emission, so every earlier section state is
                // dropped and the view models reloaded above refill it.
                initRecyclerView()
                requireView().swipeRefreshLayout.isRefreshing = false

                // Example: with a promo code the list has 12 fixed entries before the posts (10
                // without), so 3 posts give 15 entries in total.
                val listOfSections : MutableList<HomeViews> = mutableListOf()
                listOfSections.add(HomeHowToUse())
                listOfSections.add(HomeSectionHeader(getString(R.string.home_gyms_section_title)))
                listOfSections.add(HomeGymsAvailable())
                listOfSections.add(HomeSectionHeader("Top Experts"))
                listOfSections.add(HomeExperts())
                if(it.third !=null){
                    listOfSections.add(HomeSectionHeader("Promo Code"))
                    listOfSections.add(HomePromoCode(it.third as PromoCodeResponse))
                }
                listOfSections.add(HomeSectionHeader("Tip"))
                listOfSections.add(HomeTips())
                listOfSections.add(HomeSectionHeader("Free Workout"))
                listOfSections.add(HomeFreeWorkout())
                listOfSections.add(HomeSectionHeader("Feeds"))
                for (post in it.first)
                    listOfSections.add(post)
                // A read-only copy is passed, so later changes to listOfSections cannot reach the
                // adapter.
                homeAdapter.updateList(listOfSections.toList(),it.second)
            })

        homeViewModel.postViewing.observe(viewLifecycleOwner, Observer {
            startActivity(MediaViewingActivity.getIntent(context!!, it.first, it.second))
        })

        homeViewModel.openDetailsView.observe(viewLifecycleOwner, Observer {
            val intent = Intent(context, PostDetailsActivity::class.java)
            intent.putExtra(POST_INFO, it)
            startActivity(intent)
        })

        // The emitted value itself is not read here; any emission opens the report modal under the
        // tag newTag.
        homeViewModel.postReportingId.observe(viewLifecycleOwner, Observer
        {
            reportModal.show(childFragmentManager, "newTag")
        })



        // Exactly one of the shimmer placeholder and the recycler is visible: true shows and
        // starts the shimmer, false stops it and shows the feed.
        homeViewModel.inProgress.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().shimmerView.visible()
                requireView().shimmerView.startShimmer()
                requireView().homeRecycler.gone()
            } else {
                requireView().shimmerView.stopShimmer()
                requireView().shimmerView.gone()
                requireView().homeRecycler.visible()
            }
        })

        homeViewModel.error.observe(viewLifecycleOwner, Observer {
            showErrorFloatingCafebar(context!!, it)
        })

        homeViewModel.success.observe(viewLifecycleOwner, Observer {
            // The success value is a string resource id, resolved with getString before it is
            // shown.
            showSuccessFloatingCafebar(context!!, getString(it))
        })

        // A new dialog is built for each emission, and the emitted Boolean picks the target: true
        // sends the text as a comment, false sends it as a reply.
        homeViewModel.openCommentView.observe(viewLifecycleOwner, Observer {
            CommentFieldDialog(context!!, object : OnCommentSubmitListener{
                override fun submitComment(message: String) {
                    if (it)
                        homeViewModel.sendComment(message)
                    else
                        homeViewModel.sendReply(message)
                }
            }).show()
        })

        homeViewModel.openProfileScreen.observe(viewLifecycleOwner, Observer{id ->
            val intent = Intent (context, ExpertDetailsActivity::class.java)
            intent.putExtra("EXPERT_BUNDLE", ExpertBundle(id))
            context!!.startActivity(intent)
        })

        homeViewModel.progressView.observe(viewLifecycleOwner, Observer {
            if (it)
                progressDialog.show()
            else
                progressDialog.cancel()
        })


        // Only the first tip is shown; an empty list gives HomeTips(null) for the Tip section.
        tipsViewModel.tipsResult.observe(viewLifecycleOwner, Observer { tipList ->
            homeAdapter.updateTips(HomeTips(tipList.firstOrNull()), "Tip")
        })

        tipsViewModel.error.observe(viewLifecycleOwner, Observer {
            showErrorFloatingCafebar(context!!, it)
        })
        tipsViewModel.voteError.observe(viewLifecycleOwner, Observer {

        })
        tipsViewModel.success.observe(viewLifecycleOwner, Observer {

        })

        tipsViewModel.mediaViewing.observe(viewLifecycleOwner, Observer {
            startActivity(MediaViewingActivity.getIntent(context!!, it.first, it.second))
        })

        tipsViewModel.openProfileScreen.observe(viewLifecycleOwner, Observer {id ->
            val intent = Intent (this.activity, ExpertDetailsActivity::class.java)
            intent.putExtra("EXPERT_BUNDLE", ExpertBundle(id))
            startActivity(intent)
        })



        // A null or empty list clears the Free Workout section by passing null; otherwise only the
        // first plan is shown.
        freePlansViewModel.freePlans.observe(viewLifecycleOwner, Observer {plans ->
            if (plans != null && plans.isNotEmpty())
                homeAdapter.updateFreeWorkouts(HomeFreeWorkout(plans.first()), "Free Workout")
            else
                homeAdapter.updateFreeWorkouts(null, "Free Workout")
        })
        // A null value is ignored; a missing third element becomes an empty string before the host
        // opens the program details with the client and expert user types and a true flag.
        freePlansViewModel.openProgramDetails.observe(viewLifecycleOwner, Observer { programDetails ->
            programDetails?.let {
                activityDelegate.openProgramDetailsFragment(
                    it.first,
                    it.second,
                    it.third ?: "",
                    UserType.Client.type,
                    UserType.Expert.type,
                    true
                )
            }
        })


        expertsViewModel.topExperts.observe(viewLifecycleOwner, Observer {
            homeAdapter.updateTopExperts(HomeExperts(it.experts))
        })

        // Error and empty success both pass true to mark the section as having nothing to show,
        // while loading passes no data and no flag; any other status leaves the section unchanged.
        gymsViewModel.gymsInfoList.observe(viewLifecycleOwner, Observer {
            when {
                it.responseStatus == ResponseStatus.error -> homeAdapter.updateGymsInfo(HomeGymsAvailable(null), true)
                it.responseStatus == ResponseStatus.loading -> homeAdapter.updateGymsInfo(HomeGymsAvailable(null))
                it.responseStatus == ResponseStatus.success -> {
                    if (it.data.isNullOrEmpty())
                        homeAdapter.updateGymsInfo(HomeGymsAvailable(it.data), true)
                    else homeAdapter.updateGymsInfo(HomeGymsAvailable(it.data))
                }
            }
        })

        // Reloads tips and free workouts when StateChangesManager reports that they changed
        // elsewhere, once the feed has built the list they go into.
        StateChangesManager.tipChangeState.observe(viewLifecycleOwner, Observer {
            if (::homeAdapter.isInitialized) tipsViewModel.getUserFromDatabase(true)
        })
        StateChangesManager.workoutChangeState.observe(viewLifecycleOwner, Observer {
            if (::homeAdapter.isInitialized) freePlansViewModel.getUserFromDatabase(true)
        })
    }

    // Reads homeViewModel.user for the id and type, so the user must be loaded before posts emits;
    // the host activity is cast to NavigationActivity and the cast fails for any other host.
    private fun initRecyclerView() {
        requireView().homeRecycler.layoutManager = LinearLayoutManager(requireView().homeRecycler.context)

        homeAdapter = HomeAdapter(
            postActionsDelegate = homeViewModel,
            currentUserId = homeViewModel.user.id,
            tipActionsDelegate = this.tipsViewModel,
            userType = homeViewModel.user.type,
            programActionsDelegate = this.freePlansViewModel,
            openMoreFragmentDelegate = fragmentsCreationDelegate,
            workoutActionsDelegate = this.freePlansViewModel,
            topExpertsActionsDelegate = activity as NavigationActivity,
            willShowAuthorInfo = true
            )
        requireView().homeRecycler.adapter = homeAdapter
        // Nested scrolling is off, and a view cache of 20 rows keeps recently scrolled-off rows
        // bound instead of rebinding them.
        requireView().homeRecycler.isNestedScrollingEnabled = false
        requireView().homeRecycler.setItemViewCacheSize(20)
        requireView().homeRecycler.setHasFixedSize(false)
    }


    // Implemented by the host activity, which onAttach requires.
    interface HomeFragmentDelegate {
        fun showReportingModal()
    }
    // getBadgesCount is called on the host each time a new home view runs its one-time setup.
    interface ActivityNotificationsDelegate {
        fun getBadgesCount()
    }


    // homeViewModel is passed to HomeAdapter as this delegate, so post, comment and report actions
    // from rows go to the view model, which answers through the LiveData observed above.
    interface PostActionsDelegate {
        fun viewPost(mediaUrl: String?, type: String?)
        fun openPostDetails(postId: String?)
        fun viewPostAuthor(authorId: String?)
        fun favClicked(postId: String?, isLike: Boolean)
        fun addComment(postId: String?, commentContent: String?)
        fun commentFavClicked(commentId: String?, isLike: Boolean)
        fun commentReplyClicked(commentId: String?)
        fun reportPost(postId: String?, id: String?)
    }


}
