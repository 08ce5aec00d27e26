/*
 * Shows one tip in full with TipView, taking the tip from the launching Intent and the current
 * user from TipsViewModel. onCreate reads the tip, and then bindViewModel asks the view model to
 * load the user and subscribes to its LiveData. The view is built only once userReady fires,
 * because it needs the user's id and image. Later view-model events append a posted comment
 * locally and rebuild the view, toggle a progress dialog, or open the media, profile and report
 * screens. The activity also serves as the ModalSheetListener for bottom sheets shown over it.
 */
package com.draravio.ftnshub.feature.tips.tipDetails

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.TipComment
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.tips.TipsViewModel
import com.draravio.ftnshub.subfeatures.ModalSheetListener
import com.draravio.ftnshub.subfeatures.ReportModal
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.StateChangesManager
import com.draravio.ftnshub.utils.visible
import com.draravio.ftnshub.views.tipViews.TipView

class TipDetailsActivity : AppCompatActivity(), ModalSheetListener {

    companion object {
        /**
         * Extra key under which the caller puts the Parcelable TipsContent to display.
         */
        const val TIP_KEY = "passed_tip_key"
    }

    private lateinit var progressDialog: ProgressDialog
    /**
     * Kept as a mutable local copy so that new comments can be appended and shown without
     * reloading the tip.
     */
    private lateinit var displayedTip: TipsContent

    /**
     * Lazy, so the provider is asked only when the view model is first used, after the activity
     * exists.
     */
    private val tipsViewModel: TipsViewModel by lazy {
        ViewModelProviders.of(this).get(TipsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_details)

        findViewById<ImageView>(R.id.btn_close_activity).visible()
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener { finish() }

        progressDialog = getProgressDialogue(this, getString(R.string.str_loading))

        displayedTip = intent.getParcelableExtra(TIP_KEY)

        bindViewModel()
    }

    /**
     * Reads tipsViewModel.user, so it must run only after the user is loaded. It is called on
     * userReady and again after each new comment.
     */
    private fun initViews() {
        findViewById<TipView>(R.id.tipDetails).initView(
        displayedTip,
        true, true,
        tipsViewModel.user.id, tipsViewModel,
        tipsViewModel.user.image
    )}

    private fun bindViewModel() {
        tipsViewModel.getUserFromDatabase()
        tipsViewModel.userReady.observe(this, Observer { initViews() })
        tipsViewModel.error.observe(this, Observer { showErrorFloatingCafebar(this, it) })
        tipsViewModel.voteError.observe(this, Observer {})

        // Blocks the screen with the loading dialog while a reply is being sent, and cancels it
        // when the flag turns false.
        tipsViewModel.addingReplyProgress.observe(this, Observer {
            if (it) progressDialog.show() else progressDialog.cancel()
        })
        tipsViewModel.success.observe(this, Observer { StateChangesManager.updateTipState() })
        tipsViewModel.mediaViewing.observe(this, Observer { startActivity(MediaViewingActivity.getIntent(this,it.first,it.second)) })
        tipsViewModel.detailedTipCommentData.observe(this, Observer{updateTipWithComment(it.first,it.second,it.third)})
        tipsViewModel.openProfileScreen.observe(this, Observer {
            val openProfileIntent = Intent(this, ExpertDetailsActivity::class.java)
            openProfileIntent.putExtra("EXPERT_BUNDLE", ExpertBundle(it))
            startActivity(openProfileIntent)
        })
        tipsViewModel.showReportModal.observe(this, Observer {
            ReportModal().show(supportFragmentManager, "tag")
        })
    }

    /**
     * Adds the comment with an empty id and image, the current user's id, and the user's name (or
     * an empty string if the name is null), then rebuilds the whole TipView so the comment
     * appears.
     */
    private fun updateTipWithComment(comment: String, isReply: Boolean, parentId: String) {
        displayedTip.comments.add(TipComment("", tipsViewModel.user.id, tipsViewModel.user.fullName ?: "", "", comment, isReply,parentId))
        initViews()
    }

    /**
     * Only the report option gives feedback; every other id is ignored.
     */
    override fun onOptionClicked(id: Int) {
        if (id == R.id.modal_option_report) showSuccessFloatingCafebar(this, getString(R.string.review_in_progress_text))
    }

}
