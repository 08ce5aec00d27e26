/*
 * Lets the user search nutrition facts by typing into a field and shows the results in a list.
 * Keystrokes pass through an Rx pipeline that waits for a pause in typing and trims the text. Each
 * non-empty query is then sent to the activity-scoped program view model. The screen reacts only
 * through three LiveData observers bound in onCreate: errors show a floating bar, the progress
 * flag swaps the list for a spinner, and non-null results go to the adapter. The search
 * subscription is disposed when the activity is destroyed.
 */
package com.draravio.ftnshub.feature.program.nutrition

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModel
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModelFactory
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class NutritionFactsActivity : AppCompatActivity() {

    /**
     * Holds the search subscription, made in onCreate. It is disposed in onDestroy, and after that
     * the composite also disposes anything added to it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built lazily on first use, which is the first observe call in bindViewModel;
     * ViewModelProviders gives this activity the same instance back across configuration changes.
     */
    private val programViewModel by lazy {
        // Only the second factory parameter is set; the others keep their defaults
        ViewModelProviders.of(this, ProgramDetailsViewModelFactory(hasUser = false))
            .get(ProgramDetailsViewModel::class.java)
    }

    private val factsAdapter by lazy {
        FactsRecyclerAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews and bindViewModel, whose findViewById lookups need this layout
        // inflated.
        setContentView(R.layout.activity_nutrition_facts)

        initViews()
        bindViewModel()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.btn_close_activity).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp))
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener { finish() }
        findViewById<TextView>(R.id.cancelable_toolbar_title).text = "Nutrition Facts"

        // The adapter set here is the same lazy instance that the nutritionFacts observer later
        // feeds.
        findViewById<RecyclerView>(R.id.factsList).apply {
            layoutManager = LinearLayoutManager(this@NutritionFactsActivity)
            adapter = factsAdapter
        }

        setupSearch()
    }

    private fun setupSearch() {
        // skipInitialValue drops the event sent at subscription for the current text, so no search
        // runs on open. debounce emits only after 400 ms with no new event, so typing "egg"
        // quickly yields a single query. debounce runs on the computation scheduler, which is why
        // observeOn brings results back to the main thread.
        disposables.add(
            RxTextView.textChangeEvents(findViewById<EditText>(R.id.factsSearchField))
                .skipInitialValue()
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .map {
                    // Trimming turns "  egg " into "egg" and whitespace-only input into an empty
                    // string, which the check below ignores.
                    it.text().toString().trim()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        if (it.isNotEmpty()) {
                            // Clearing the field sends no request, so the list keeps whatever it
                            // last showed.
                            programViewModel.getNutritionFacts(it)
                        }
                    }
                )
        )
    }

    private fun bindViewModel() {
        programViewModel.error.observe(this, Observer { error ->
            showErrorFloatingCafebar(error)
        })

        programViewModel.inProgress.observe(this, Observer { inProgress ->
            if (inProgress) {
                // While loading, the list is hidden and the progress bar is shown in its place.
                findViewById<RecyclerView>(R.id.factsList).gone()
                findViewById<ProgressBar>(R.id.progressBar).visible()
            } else {
                findViewById<RecyclerView>(R.id.factsList).visible()
                findViewById<ProgressBar>(R.id.progressBar).gone()
            }
        })

        programViewModel.nutritionFacts.observe(this, Observer {
            // Null values are ignored, so only real results reach the adapter.
            it?.let {
                factsAdapter.addFacts(it)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the search subscription, so text events stop reaching the view model after destroy.
        disposables.dispose()
    }

}
