/*
 * Shows a list of tips in a RecyclerView whose data and events all come from LiveData on
 * TipsViewModel. onCreate sets the layout, title and close button, then bindViewModel requests a
 * load and wires every observer to this activity's lifecycle. Each tipsResult emission builds a
 * new TipsAdapter that uses the view model as its tip actions delegate. A success event sets a
 * flag, and onStop then calls StateChangesManager.updateTipState; a tipChangeState emission
 * triggers another load.
 */
package com.draravio.ftnshub.feature.tips

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ExpertBundle
import com.draravio.ftnshub.data.models.TipsContent
import com.draravio.ftnshub.feature.expert.expertDetails.ExpertDetailsActivity
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.StateChangesManager
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import kotlinx.android.synthetic.main.activity_tips.*

class TipsActivity : AppCompatActivity() {

    // Becomes true on any success event and is never reset, so every later onStop calls
    // updateTipState.
    private var didChangeState = false

    private val tipsViewModel: TipsViewModel by lazy {
        ViewModelProviders.of(this)[TipsViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips)
        toolbar.findViewById<TextView>(R.id.cancelable_toolbar_title).text = resources.getString(R.string.str_tips)
        bindButtons()
        bindViewModel()
    }

    private fun bindViewModel() {
        // The load is requested before the observers are attached; LiveData still hands a value
        // set in the meantime to an observer once it is active.
        tipsViewModel.getUserFromDatabase(true)
        tipsViewModel.tipsResult.observe(this) { result ->
            setupRecyclerView(result)
        }
        tipsViewModel.error.observe(this) { message ->
            showErrorFloatingCafebar(this, message)
        }
        tipsViewModel.voteError.observe(this) { }
        tipsViewModel.inProgress.observe(this) {
            // While loading, the shimmer placeholder replaces the list; when loading ends, the two
            // swap back.
            if (it) {
                visible(shimmerView)
                gone(tips_recycler_view)
            } else {
                gone(shimmerView)
                visible(tips_recycler_view)
            }
        }
        tipsViewModel.success.observe(this) {
            didChangeState = true
        }
        tipsViewModel.mediaViewing.observe(this) {
            startActivity(MediaViewingActivity.getIntent(this, it.first, it.second))
        }
        tipsViewModel.openProfileScreen.observe(this) {
            val intent = Intent(this, ExpertDetailsActivity::class.java)
            intent.putExtra("EXPERT_BUNDLE", ExpertBundle(it))
            startActivity(intent)
        }

        // Reloads when tip state changes through StateChangesManager.
        StateChangesManager.tipChangeState.observe(this) {
            tipsViewModel.getUserFromDatabase(true)
        }
    }

    private fun setupRecyclerView(tips: List<TipsContent>) {
        // Reads user at bind time, so user must already be set when tipsResult emits.
        val userId = tipsViewModel.user.id
        tips_recycler_view.adapter = TipsAdapter(tips, tipsViewModel, true, userId)
    }

    private fun bindButtons() {
        btn_close_activity.setOnClickListener {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        if (didChangeState) {
            StateChangesManager.updateTipState()
        }
    }
}
