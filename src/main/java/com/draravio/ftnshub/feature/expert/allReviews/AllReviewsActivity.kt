/*
 * Lists all reviews in a vertical RecyclerView, fed by an AllReviewsViewModel built through a
 * factory from the token passed in the intent under AUTH_KEY. onCreate sets the toolbar title,
 * wires the close button, attaches the adapter and then subscribes to three LiveData streams. Each
 * new review list replaces the adapter's content and shows the list, the loading flag toggles the
 * progress bar, and the empty flag toggles the no-reviews panel.
 */
package com.draravio.ftnshub.feature.expert.allReviews

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible

class AllReviewsActivity : AppCompatActivity() {

    private lateinit var reviewAdapter: AllReviewsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_reviews)

        findViewById<TextView>(R.id.cancelable_toolbar_title).text = this.resources.getString(R.string.str_reviews)

        bindButtons()
        // Must come before bindViewModel, because the reviews observer uses the lateinit
        // reviewAdapter.
        bindAdapter()
        bindViewModel()
    }

    private fun bindButtons() {
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener {
            finish()
        }
    }

    private fun bindAdapter() {
        findViewById<RecyclerView>(R.id.reviews_recycler_view).apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            reviewAdapter = AllReviewsAdapter()
            adapter = reviewAdapter
        }
    }

    private fun bindViewModel() {
        // Read as is from the intent and handed to the factory; a missing extra becomes null here.
        val token = intent.getStringExtra(AUTH_KEY)
        val viewModelFactory = AllReviewsViewModelFactory(token)
        // Tied to this activity, so a rotation reuses the same view model and its loaded data.
        val allReviewsViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            AllReviewsViewModel::class.java
        )

        allReviewsViewModel.reviews.observe(this, Observer { newList ->
            reviewAdapter.updateList(newList)
            // Shown on every delivery, including an empty list; the empty panel is driven
            // separately by noReviewsMessage.
            findViewById<RecyclerView>(R.id.reviews_recycler_view).visible()
        })

        allReviewsViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading) {
                findViewById<ProgressBar>(R.id.progress_bar).visible()
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).gone()
            }
        })

        allReviewsViewModel.noReviewsMessage.observe(this, Observer { hasNoReviews ->
            if (hasNoReviews) {
                findViewById<LinearLayout>(R.id.no_reviews_container).visible()
            } else {
                findViewById<LinearLayout>(R.id.no_reviews_container).gone()
            }
        })
    }

    companion object {
        const val AUTH_KEY = "AUTH_KEY"
    }
}
