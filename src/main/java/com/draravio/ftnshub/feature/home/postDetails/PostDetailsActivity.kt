/*
 * Shows one post whose id arrives in the HomeFragment.POST_INFO extra, and drives the screen
 * through a HomeViewModel built for that id. onCreate reads the id and creates the dialogs, then
 * binds the view model. Each observer turns one view-model event into UI, such as opening media,
 * comment or profile screens, showing a modal, shimmer, progress dialog or message, or closing.
 * Choices made in the report or delete modal come back through onOptionClicked.
 */
package com.draravio.ftnshub.feature.home.postDetails

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.HomeFragment
import com.draravio.ftnshub.feature.home.HomeViewModel
import com.draravio.ftnshub.feature.home.HomeViewModelFactory
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.subfeatures.CommentFieldDialog
import com.draravio.ftnshub.subfeatures.DeleteModal
import com.draravio.ftnshub.subfeatures.ModalSheetListener
import com.draravio.ftnshub.subfeatures.OnCommentSubmitListener
import com.draravio.ftnshub.subfeatures.ReportModal
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import kotlinx.android.synthetic.main.activity_post_details.*

class PostDetailsActivity : AppCompatActivity(), ModalSheetListener {

    // This is obtained through ViewModelProviders, so the same instance survives configuration
    // changes and the factory runs only when none exists yet.
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var reportModal: ReportModal
    private lateinit var progressDialog: ProgressDialog
    private lateinit var deleteModal: DeleteModal
    private var postId: String? = null

    companion object {
        /**
         * These are compared with postReportingId values. TYPE_OWNER opens the delete modal, and
         * any other value, TYPE_VIEWER included, opens the report modal.
         */
        const val TYPE_OWNER = "OWNER"
        const val TYPE_VIEWER = "VIEWER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_details)

        btn_close_activity.visible()
        btn_close_activity.setOnClickListener { finish() }

        progressDialog = getProgressDialogue(this, getString(R.string.str_loading))
        reportModal = ReportModal()
        deleteModal = DeleteModal()
        // This must be read before bindViewModel because the factory takes it. If the extra is
        // missing, null is passed on rather than the factory's default.
        postId = intent.getStringExtra(HomeFragment.POST_INFO)

        bindViewModel()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including when returning from another screen, and relies on
        // homeViewModel having been set in onCreate.
        homeViewModel.getUserFromDatabase()
    }

    private fun bindViewModel() {
        homeViewModel = ViewModelProviders.of(
            this, HomeViewModelFactory(postId))[HomeViewModel::class.java]

        homeViewModel.postViewing.observe(this, Observer {
            startActivity(MediaViewingActivity.getIntent(this, it.first, it.second))
        })

        homeViewModel.postDetails.observe(this, Observer {
            it ?: return@Observer
            // first is the post and second is the current user's image. The view model is passed
            // as the delegate that receives the post's actions.
            postDetails.initView(it.first, postActionsDelegate = homeViewModel, currentUserImage = it.second)
            postDetails.visible()
        })

        homeViewModel.postReportingId.observe(this, Observer {
            // The value must not be null, since !! would throw.
            when(it!!) {
                TYPE_OWNER -> {
                    deleteModal.show(supportFragmentManager, "tag")
                }
                else -> {
                    reportModal.show(supportFragmentManager, "tag")
                }
            }
        })

        homeViewModel.openCommentView.observe(this, Observer {
            // A new dialog is built for each event. The event's boolean decides whether the text
            // is sent as a comment (true) or as a reply (false).
            CommentFieldDialog(this, object: OnCommentSubmitListener {
                override fun submitComment(message: String) {
                    when(it!!) {
                        true ->  { homeViewModel.sendComment(message) }
                        false -> { homeViewModel.sendReply(message)   }
                    }
                }
            }).show()
        })

        homeViewModel.inProgress.observe(this, Observer {
            if(it) {
                shimmerView.visible()
                shimmerView.startShimmer()
            } else {
                shimmerView.stopShimmer()
                shimmerView.gone()
            }
        })

        homeViewModel.finishScreen.observe(this, Observer {
            if (it) finish()
        })

        homeViewModel.error.observe(this, Observer {
            showErrorFloatingCafebar(this, it)
        })

        homeViewModel.success.observe(this, Observer {
            // success carries a string resource id that is resolved here, while error is passed on
            // unchanged.
            showSuccessFloatingCafebar(this, getString(it))
        })

        homeViewModel.openProfileScreen.observe(this, Observer {
            val intent = Intent(this, ExpertDetailsActivity::class.java)
            intent.putExtra("EXPERT_BUNDLE", ExpertBundle(it))
            startActivity(intent)
        })

        homeViewModel.progressView.observe(this, Observer {
            when(it!!) {
                true -> { progressDialog.show() }
                else -> { progressDialog.cancel() }
            }
        })
    }

    override fun onOptionClicked(id: Int) {
        when(id) {
            R.id.modal_option_report -> { homeViewModel.sendReport() }
            // Delete asks for confirmation first, and removePost runs only on YES. No just closes
            // the dialog, and ids other than these two are ignored.
            R.id.modalDeleteOption -> {
                AlertDialog.Builder(this)
                    .setTitle("FtnsHub")
                    .setMessage("Are you sure you want to Delete?")
                    .setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which ->
                        homeViewModel.removePost()
                    })
                    .setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> })
                    .create().show()
            }
        }
    }

}
