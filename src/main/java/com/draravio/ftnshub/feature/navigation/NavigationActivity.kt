/*
 * Hosts the app's main screen: a bottom navigation bar that swaps fragments into one holder, plus
 * the toolbar menu. It serves as the delegate for the fragments and views listed after the class
 * header. The menu layout depends on the user type emitted by NavigationViewModel.userInfo. Every
 * tab change and every nested detail screen goes through replaceFragment. A single toolbar button,
 * btn_close_activity, is shared by two roles: a back arrow while detail fragments sit on the back
 * stack, and a short-video record button for experts at the root. setToolbarBack,
 * setThirtySecondBtn and onBackPressed switch that button between those roles. Notification
 * extras, Firebase dynamic links and Instagram sync enter through onCreate, onNewIntent and the
 * options menu.
 */
package com.draravio.ftnshub.feature.navigation

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.hasActionButton
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.NotificationCustomModel
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.camera.ShareActivity
import com.draravio.ftnshub.feature.coachaddplans.ChooseProgramFragment
import com.draravio.ftnshub.feature.coachaddplans.nutrition.AddNutritionFragment
import com.draravio.ftnshub.feature.coachaddplans.training.AddProgramFragment
import com.draravio.ftnshub.feature.coachshortvideo.ShortVideoActivity
import com.draravio.ftnshub.feature.expert.ExpertFragment
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.feature.home.HomeViewModel
import com.draravio.ftnshub.feature.login.InstagramCallback
import com.draravio.ftnshub.feature.login.InstagramLoginDialog
import com.draravio.ftnshub.feature.news.NewsFragment
import com.draravio.ftnshub.feature.profile.ProfileFragment
import com.draravio.ftnshub.feature.profile.nutritions.NutritionFragment
import com.draravio.ftnshub.feature.profile.programs.ProgramsFragment
import com.draravio.ftnshub.feature.program.nutrition.NutritionDetailsFragment
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsFragment
import com.draravio.ftnshub.subfeatures.ModalSheetListener
import com.draravio.ftnshub.subfeatures.ReportModal
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.views.homeView.HomeExpertsView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

import kotlinx.android.synthetic.main.activity_navigation.*

class  NavigationActivity : AppCompatActivity(), ModalSheetListener,
    HomeFragment.HomeFragmentDelegate,
    InstagramCallback,
    ProgramsFragment.ProgramDetailsCommunicator,
    NutritionFragment.NutritionDetailsCommunicator,
    ProfileFragment.ActivityActionsDelegate,
    HomeFragment.ActivityNotificationsDelegate,
    ChooseProgramFragment.FragmentsCreationDelegate,
    HomeExpertsView.TopExpertsActionsDelegate {

    companion object {
        /**
         * Argument keys that replaceFragment and the two open...DetailsFragment methods write into
         * fragment bundles.
         */
        const val BUNDLE_PARAM = "PARAM"
        const val PROGRAM_ID = "PROGRAM_ID"
        const val PROGRAM_NAME = "PROGRAM_NAME"
        const val PROGRAM_IMAGE = "PROGRAM_IMAGE"
        const val USER_TYPE = "USER_TYPE"
        const val PROGRAM_TYPE = "PROGRAM_TYPE"
        const val FORCE_USER_TYPE = "FORCE_USER_TYPE"
        const val IS_FREE_WORKOUT = "IS_FREE_WORKOUT"
        /**
         * Lives in the companion, so it is shared by all instances and stays set until something
         * assigns it again. The news tab passes it to NewsFragment as BUNDLE_PARAM, so quick chat
         * can open that tab on the chat screen.
         */
        var newsOpenScreenByDefault = NewsFragment.NOTIFICATIONS_SCREEN
    }

    private lateinit var homeViewModel: HomeViewModel
    private lateinit var navigationViewModel: NavigationViewModel
    // Tab index given to ProfileFragment.getFragmentWithPos when the profile item is selected.
    // refreshProfileFragment sets it just before selecting that item.
    private var profileTabSelected = 0

    private lateinit var progressDialog: ProgressDialog
    // One modal instance is created with the activity and reused for every showReportingModal
    // call.
    private val reportModal = ReportModal()

    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        setThirtySecondBtn(navigationViewModel.userInfo.value?.type)
        when (item.itemId) {
            R.id.navigation_home -> {
                replaceFragment(HomeFragment.getInstance())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_expert -> {
                replaceFragment(ExpertFragment.getInstance())
                return@OnNavigationItemSelectedListener true
            }
            R.id.custom_expert_action -> {
                replaceFragment(ChooseProgramFragment())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_news -> {
                replaceFragment(NewsFragment.getInstance(), newsOpenScreenByDefault)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_profile -> {
                // Clears every back-stack entry, so the profile tab always starts at its root
                // rather than under a detail screen.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                replaceFragment(ProfileFragment.getFragmentWithPos(profileTabSelected))
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_camera -> {
                val intent = Intent(this, ShareActivity::class.java)
                startActivity(intent)
                // Returning false keeps the camera item from being marked selected; it only
                // launches ShareActivity.
                return@OnNavigationItemSelectedListener false
            }
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        title = ""
        progressDialog = getProgressDialogue(this, getString(R.string.Str_syncing))
        gone(btn_close_activity)

        // A notification can start the activity with a model in FROM_NOTIFICATION_KEY; a model
        // with an empty title shows no dialog.
        val model = intent?.getParcelableExtra<NotificationCustomModel>("FROM_NOTIFICATION_KEY")
        if (model != null && model.title.isNotEmpty()) {
            makeNotificationDialog(model)
        }

        bindHomeViewModel()
        bindNavigationViewModel()
        // Dynamic links are read only here, so they are handled when the activity is created, not
        // when onNewIntent delivers a new intent.
        handleDynamicLinkIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val model = intent.getParcelableExtra<NotificationCustomModel>("FROM_NOTIFICATION_KEY")
            if (model != null && model.title.isNotEmpty()) {
                makeNotificationDialog(model)
            }
        }
    }

    // Shows the notification as a dialog after a 500 ms delay on the main looper. Cancelling it,
    // for example by a tap outside, finishes the whole activity.
    private fun makeNotificationDialog(notification: NotificationCustomModel) = Handler().postDelayed({
        MaterialDialog(this).show {
            title(text = notification.title)
            message(text = notification.body)
            icon(R.mipmap.ic_ftns_launcher)
            hasActionButton(WhichButton.POSITIVE)
            positiveButton(R.string.str_great_dialog)
            cancelOnTouchOutside(true)
            setOnCancelListener { this@NavigationActivity.finish() }
        }
    }, 500)

    // Turns the shared toolbar button into a back arrow, shown only when isVisible is true. A
    // click pops one back-stack entry. When exactly one entry remains, setThirtySecondBtn runs
    // first so the root screen gets its record button back (for experts) once the last detail is
    // popped.
    private fun setToolbarBack(type: String?, isVisible: Boolean = false) {
        btn_close_activity?.visibility = if (isVisible) View.VISIBLE else View.GONE
        btn_close_activity.setImageResource(R.drawable.ic_back_arrow_dark)
        btn_close_activity.setOnClickListener {
            val fm = supportFragmentManager
            if (fm.backStackEntryCount > 0) {
                if (fm.backStackEntryCount == 1) setThirtySecondBtn(type)
                fm.popBackStackImmediate()
            }
        }
    }

    private fun bindHomeViewModel() {
        homeViewModel = ViewModelProviders.of(this)[HomeViewModel::class.java]
        // Error and success messages from HomeViewModel appear as floating bars. Success carries a
        // string resource id; error is passed as it is.
        homeViewModel.error.observe(this, Observer {
            showErrorFloatingCafebar(this, it)
        })
        homeViewModel.success.observe(this, Observer {
            showSuccessFloatingCafebar(this, getString(it))
        })
    }

    @SuppressLint("CheckResult")
    private fun bindNavigationViewModel() {
        navigationViewModel = ViewModelProviders.of(this)[NavigationViewModel::class.java]
        // Both sync outcomes dismiss the progress dialog that onOptionsItemSelected shows. On
        // success the profile is rebuilt from a fresh ProfileFragment.
        navigationViewModel.syncError.observe(this, Observer {
            progressDialog.dismiss()
            showErrorFloatingCafebar(this, getString(it))
        })
        navigationViewModel.syncSuccess.observe(this, Observer {
            progressDialog.dismiss()
            showSuccessFloatingCafebar(this, getString(it))
            replaceFragment(ProfileFragment())
        })
        navigationViewModel.badgeCount.observe(this, Observer {
            addBadgeToNotification(it)
        })

        // Each emission rebuilds the whole menu, and setupNavigationMenu then reselects home, so a
        // user change also resets the visible tab.
        navigationViewModel.userInfo.observe(this, Observer { user ->
            setupNavigationMenu(user)
        })
    }


    // Experts get their own menu and the record button. Clients, users of any other type, and a
    // null user all get the default menu with the button hidden. Setting selectedItemId to home at
    // the end runs the listener, which loads HomeFragment.
    private fun setupNavigationMenu(user: User?) {
        navigation.menu.clear()

        if (user?.type == UserType.Client.type) {
            navigation.inflateMenu(R.menu.navigation)
            setToolbarBack(user.type)
        } else if (user?.type == UserType.Expert.type) {
            navigation.inflateMenu(R.menu.expert_navigation)
            setThirtySecondBtn(user.type!!)
        } else {
            navigation.inflateMenu(R.menu.navigation)
            setToolbarBack(user?.type)
        }

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Clearing the tint list lets the menu icons keep their own colours.
        navigation.itemIconTintList = null
        navigation.selectedItemId = R.id.navigation_home

    }

    // The button is visible only for the expert type; there it shows the record icon and opens
    // ShortVideoActivity. For any other value, including null, it is hidden and its click handler
    // is left unchanged.
    private fun setThirtySecondBtn(type: String?) {
        btn_close_activity?.visibility = when {
            type == UserType.Client.type -> View.GONE
            type == UserType.Expert.type -> {
                btn_close_activity.setImageResource(R.drawable.ic_record_video)
                btn_close_activity.setOnClickListener {
                    startActivity(Intent(this, ShortVideoActivity::class.java))
                }
                View.VISIBLE
            }
            else -> View.GONE
        }
    }

    // An empty param leaves any existing fragment arguments in place. A non-empty param replaces
    // them with a bundle holding only BUNDLE_PARAM. Without addToBackStack the replace is not
    // recorded, so back does not return to the previous tab. With it, the back arrow is shown
    // first so the user can pop the new fragment.
    private fun replaceFragment(fragment: Fragment, param: String = "", addToBackStack: Boolean = false) {
        if (param.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putString(BUNDLE_PARAM, param)
            fragment.arguments = bundle
        }

        if (!addToBackStack) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentHolder, fragment)
                .commit()

        } else {
            setToolbarBack(navigationViewModel.userInfo.value?.type, true)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentHolder, fragment)
                .addToBackStack(null)
                .commit()

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.item_sync_instagram -> {
                // Switches to the profile tab first, so the sync result lands there.
                navigation.selectedItemId = R.id.navigation_profile

                // A stored token means sync can start now; otherwise the login dialog collects one
                // and calls onTokenReceived.
                if (SharedPref.getInstagramAccessToken().isNotEmpty()) {
                    navigationViewModel.syncWithInstagram()
                    progressDialog.show()
                } else {
                    val dialog = InstagramLoginDialog(this, this)
                    dialog.setCancelable(true)
                    dialog.show()
                }

                return true
            }
            R.id.item_quick_chat -> {
                // Must be set before selecting the tab, because the selection listener reads it
                // when it builds NewsFragment.
                newsOpenScreenByDefault = NewsFragment.CHAT_SCREEN
                navigation.selectedItemId = R.id.navigation_news

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // Keeps the token for later syncs and loads the Instagram user with it right away.
    override fun onTokenReceived(token: String) {
        SharedPref.saveInstagramAccessToken(token)
        navigationViewModel.getInstagramUser(token)
    }

    override fun onOptionClicked(id: Int) {
        // Only the report option is handled; other modal options are ignored.
        if (id == R.id.modal_option_report) {
            homeViewModel.sendReport()
        }
    }

    override fun showReportingModal() {
        reportModal.show(supportFragmentManager, NavigationActivity::class.simpleName)
    }

    // The result arrives through the badgeCount observer, which redraws the news badge.
    override fun getBadgesCount() {
        navigationViewModel.getBadgeCount()
    }

    @SuppressLint("InflateParams")
    private fun addBadgeToNotification(count: Int) {
        val itemNews = navigation.findViewById<BottomNavigationItemView>(R.id.navigation_news)
        // Inflated with the news item as parent but not attached, so it gets that parent's layout
        // params. For example, a count of 3 puts the text "3" in a single badge.
        val badgeView = LayoutInflater.from(this).inflate(R.layout.view_bottom_nab_badge, itemNews, false)
        // The badge of an earlier count goes first, so at most one shows and none at zero.
        itemNews?.removeView(itemNews.findViewById(R.id.notificationsBadgeTextView))
        if (count > 0) {
            val badgeTextView = badgeView.findViewById<TextView>(R.id.notificationsBadgeTextView)
            badgeTextView.text = count.toString()
            itemNews?.addView(badgeView)
        }

    }

    // A link with data switches to the experts tab and then opens ExpertDetailsActivity for the
    // link's last path segment. For example, a link ending in /experts/abc passes "abc" in the
    // ExpertBundle. No pending link does nothing, and a failure is only logged.
    private fun handleDynamicLinkIntent(intent: Intent) {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, OnSuccessListener<PendingDynamicLinkData?> { pendingDynamicLinkData ->
                pendingDynamicLinkData?.let {
                    navigation.selectedItemId = R.id.navigation_expert
                    //Handle dynamic Linking
                    val deeplink: Uri = pendingDynamicLinkData.link
                    startActivity(Intent(this@NavigationActivity, ExpertDetailsActivity::class.java).apply {
                        putExtra("EXPERT_BUNDLE", ExpertBundle(
                            deeplink.lastPathSegment!!
                        ))
                    })
                }
            })
            .addOnFailureListener(this) { e -> log(this, "getDynamicLink:onFailure: $e") }
    }

    override fun openProgramDetailsFragment(
        programId: String,
        name: String,
        imageUrl: String,
        userType: String,
        forceUserType: String,
        isFreeWorkout: Boolean
    ) {
        // Experts get the editing fragment and every other user type gets the read-only details
        // fragment. All of them receive the same arguments.
        val fragment = when (userType) {
            UserType.Client.type -> ProgramDetailsFragment()
            UserType.Expert.type -> AddProgramFragment()
            else -> ProgramDetailsFragment()
        }

        fragment.arguments = Bundle().apply {
            putString(PROGRAM_ID, programId)
            putString(PROGRAM_NAME, name)
            putString(PROGRAM_IMAGE, imageUrl)
            putString(FORCE_USER_TYPE, forceUserType)
            putBoolean(IS_FREE_WORKOUT, isFreeWorkout)
        }

        // Pushed onto the back stack, so replaceFragment also shows the back arrow.
        replaceFragment(fragment, addToBackStack = true)
    }

    // Follows the same pattern as openProgramDetailsFragment, but for nutrition screens and
    // without the free-workout flag.
    override fun openNutritionDetailsFragment(
        programId: String,
        name: String,
        imageUrl: String,
        userType: String,
        forceUserType: String
    ) {
        val fragment = when (userType) {
            UserType.Client.type -> NutritionDetailsFragment()
            UserType.Expert.type -> AddNutritionFragment()
            else -> NutritionDetailsFragment()
        }

        fragment.arguments = Bundle().apply {
            putString(PROGRAM_ID, programId)
            putString(PROGRAM_NAME, name)
            putString(PROGRAM_IMAGE, imageUrl)
            putString(FORCE_USER_TYPE, forceUserType)
        }
        replaceFragment(fragment, addToBackStack = true)
    }

    override fun onBackPressed() {
        // Mirrors the toolbar back button: the button is hidden first, and when the last detail is
        // about to be popped, the record button is restored for experts. With an empty stack, the
        // default back behaviour applies.
        if (supportFragmentManager.backStackEntryCount > 0) {
            gone(btn_close_activity)
            if (supportFragmentManager.backStackEntryCount == 1) setThirtySecondBtn(navigationViewModel.userInfo.value?.type)
            supportFragmentManager.popBackStackImmediate()
        } else super.onBackPressed()
    }


    // The listener builds ProfileFragment from profileTabSelected while the tab is being selected.
    // Resetting it to 0 afterwards means later plain profile selections open the first tab.
    override fun refreshProfileFragment(pos: Int) {
        profileTabSelected = pos
        navigation.selectedItemId = R.id.navigation_profile
        profileTabSelected = 0
    }

    override fun showAllExperts() {
        navigation.selectedItemId = R.id.navigation_expert
    }

    override fun createNewPlan() {
        navigation.selectedItemId = R.id.custom_expert_action

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each fragment currently held by the manager receives the result, whichever one started
        // the request.
        for (fragment: Fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Lets ChooseProgramFragment push its own fragments through the same replace and back-arrow
    // logic.
    override fun addNewFragment(fragment: Fragment, param: String, addToBackStack: Boolean) =
        replaceFragment(fragment, param, addToBackStack)
}
