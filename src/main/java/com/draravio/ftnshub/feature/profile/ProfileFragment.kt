/*
 * Hosts the profile screen: a header with the user's name, bio, follower counts and image, and a
 * bottom navigation bar that swaps child fragments into profileFragmentHolder. The starting tab
 * comes from the INDEX_KEY argument set by getFragmentWithPos. Data flows from ProfileViewModel's
 * LiveData into the views through observers registered in onViewCreated and tied to the view
 * lifecycle. The settings tab chooses client or expert settings from the loaded user type.
 * Activity results are passed on to every child fragment.
 */
package com.draravio.ftnshub.feature.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.feature.profile.nutritions.NutritionFragment
import com.draravio.ftnshub.feature.profile.programs.ProgramsFragment
import com.draravio.ftnshub.feature.profile.settings.ClientSettingsFragment
import com.draravio.ftnshub.feature.profile.settings.ExpertSettingsFragment
import com.draravio.ftnshub.feature.profile.timeline.TimelineFragment
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_profile.view.*

class ProfileFragment : Fragment() {


    // Set only when the host context implements the delegate interface; otherwise it stays null.
    private var notificationsDelegate: HomeFragment.ActivityNotificationsDelegate? = null
    // Inflated once and reused on later onCreateView calls, so navigation setup and initial tab
    // selection happen only on first creation.
    private var rootView: View? = null
    private val disposables by lazy { CompositeDisposable() }

    private val profileViewModel  by lazy {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes together with it.
        ViewModelProviders.of(this).get(ProfileViewModel::class.java)
    }
    // Returning true marks the tapped item as selected; returning false leaves the current
    // selection unchanged.
    private val mOnNavigationItemSelectedListener = BottomNavigationView
        .OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
            R.id.gallery -> {
                    replaceFragment(TimelineFragment())
                return@OnNavigationItemSelectedListener true
            }
            R.id.nutrition -> {
                    replaceFragment(NutritionFragment())
                return@OnNavigationItemSelectedListener true
            }
            R.id.profile_settings -> {
                // Opening settings needs loaded user info; until a type is known the tab stays unselected.
                val userType = profileViewModel.userInfo.value?.type
                    ?: return@OnNavigationItemSelectedListener false
                // Any type string other than the client or expert values falls back to client
                // settings.
                val userFragment = when {
                    userType == UserType.Client.type -> ClientSettingsFragment()
                    userType == UserType.Expert.type -> ExpertSettingsFragment()
                    else -> ClientSettingsFragment()

                }
                    replaceFragment(userFragment)
                return@OnNavigationItemSelectedListener true
            }
            R.id.program -> {
                    replaceFragment(ProgramsFragment())
                return@OnNavigationItemSelectedListener true
            }
        }
            return@OnNavigationItemSelectedListener false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Null when no arguments were set; a bundle without the key yields 0, which selects the
        // gallery tab.
        val index = arguments?.getInt(INDEX_KEY)
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false)
            rootView?.run {
                navigation?.apply {
                    // The listener is attached before selectedItemId is assigned, so that
                    // assignment runs it and loads the first child fragment. For example, index 3
                    // picks settings, but with no user info loaded yet no child fragment is shown.
                    setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
                    // A null tint list draws the menu icons in their own colors instead of a tint.
                    itemIconTintList = null
                    selectedItemId = when {
                        index == 0 -> R.id.gallery
                        index == 1 -> R.id.program
                        index == 2 -> R.id.nutrition
                        index == 3 -> R.id.profile_settings
                        else -> R.id.gallery
                    }
                }
            }

        }
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeFragment.ActivityNotificationsDelegate) notificationsDelegate = context
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound here because viewLifecycleOwner is only available once the view
        // exists.
        bindViewModel()
    }

    private fun bindViewModel() {
        with(profileViewModel) {
            profileDetails.observe(viewLifecycleOwner, Observer {
                // A null profile emission throws instead of clearing the header.
                initViews(it ?: throw NullPointerException())
            })
            error.observe(viewLifecycleOwner, Observer {error ->
                context?.showErrorFloatingCafebar(error) ?: throw NullPointerException()
            })
            // True shows the loading indicator and hides the profile details, and false does the
            // reverse.
            inProgress.observe(viewLifecycleOwner, Observer {
                if (it) {
                    view!!.profileLoading.visible()
                    view!!.profileDetails.gone()
                } else {
                    view!!.profileLoading.gone()
                    view!!.profileDetails.visible()
                }
            })
            // The success value is a string resource id that is resolved with getString before it
            // is shown.
            success.observe(viewLifecycleOwner, Observer {
                context?.showSuccessFloatingCafebar(
                    getString(it ?: throw NullPointerException())
                ) ?: throw NullPointerException()
            })
        }
    }

    // Uses view!!, so it must only run while the view exists, as it does when driven by the
    // view-lifecycle observer.
    private fun initViews( profile: com.draravio.ftnshub.data.models.ExpertProfile ) {
        view!!.userName.text = profile.fullname
        view!!.userDescription.text = profile.bio
        view!!.userFollowersNumber.text = profile.follower
        view!!.userFollowingNumber.text = profile.follow
        view!!.userImage.loadImageFromUrl(
            url = profile.imageUrl, placeHolder = R.drawable.user_place_holder
        )

    }



    private fun replaceFragment(fragment: Fragment) {
        // Replace removes whichever child is in the holder, and without addToBackStack the back
        // button does not step through tabs.
        childFragmentManager.beginTransaction().replace(R.id.profileFragmentHolder, fragment)
            .commit()
    }

    override fun onStop() {
        disposables.dispose()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for requests started from child fragments arrive at this fragment, so each child
        // receives them.
        for (fragment in childFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    interface ActivityActionsDelegate {
        /**
         * The default position 0 matches the gallery tab in the index mapping.
         */
        fun refreshProfileFragment(pos: Int = 0)
    }

    companion object {
        const val INDEX_KEY = "INDEX_KEY"
        /**
         * Positions 0 to 3 map to gallery, program, nutrition and settings; any other value opens
         * the gallery.
         */
        fun getFragmentWithPos(pos: Int) : ProfileFragment {
            val fragment = ProfileFragment()
            val bundle = Bundle()
            bundle.putInt(INDEX_KEY, pos)
            fragment.arguments = bundle
            return fragment
        }
    }

}
