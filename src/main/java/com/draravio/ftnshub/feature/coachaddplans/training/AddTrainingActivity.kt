/*
 * Lets the user enter an exercise name and description and optionally pick a video from a grid fed
 * by ShortVideoViewModel. The starting intent supplies a week index, a day index and, when
 * editing, an existing AddProgramTask whose fields and video thumbnail are prefilled. On submit,
 * both texts must be non-blank. The activity then returns RESULT_OK with a new AddProgramTask and
 * the same two indices. bindViewModel runs before the edit branch because that branch calls the
 * view model. initViews sets primaryAdapter during onCreate, before LiveData can deliver to the
 * videos observer once the activity is started.
 */
package com.draravio.ftnshub.feature.coachaddplans.training

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramTask
import com.draravio.ftnshub.data.models.ShortVideo
import com.draravio.ftnshub.feature.coachshortvideo.ShortVideoAdapter
import com.draravio.ftnshub.feature.coachshortvideo.ShortVideoViewModel
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible

import kotlinx.android.synthetic.main.activity_add_exercise.*

class AddTrainingActivity : AppCompatActivity(), ShortVideoAdapter.ClickListener {


    private lateinit var viewModel: ShortVideoViewModel

    private lateinit var primaryAdapter: ShortVideoAdapter

    private var videoId: String? = null

    // These defaults apply when the starting intent lacks the extras. They are passed back
    // unchanged in the result.
    private var dayOfWeekIndex: Int = 999
    private var weekIndex: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_exercise)

        cancelable_toolbar_title.text = getString(R.string.str_add_exercise)

        bindViewModel()

        dayOfWeekIndex = intent.getIntExtra("DAY_OF_WEEK_INDEX", 999)
        weekIndex = intent.getIntExtra("WEEK_INDEX", 0)

        // Edit mode prefills the form. The `!!` requires the passed task to carry a non-null
        // videoId.
        if (intent.hasExtra("TASK_PROGRAM_KEY")) {
            val task = intent.getParcelableExtra<AddProgramTask>("TASK_PROGRAM_KEY")

            exercise_name.setText(task.title)
            exercise_description.setText(task.description)

            videoId = task.videoId
            viewModel.getVideoThumbnail(videoId!!)
        }
        initViews()
        bindButtons()
    }


    // Choosing a video from the grid replaces any video id that came in through the intent. The
    // padding is cleared so the thumbnail fills the view.
    override fun onClicked(video: ShortVideo) {

        videoId = video.id
        selected_video.setPadding(0, 0, 0, 0)
        selected_video.loadImageFromUrl(video.thumbnail)
    }

    fun bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(ShortVideoViewModel::class.java)

        viewModel.errorMessage.observe(this, Observer
        { message ->
            showErrorFloatingCafebar(this, message)
        })

        // Each video list delivery hides the loading indicator and shows either the grid or the
        // empty-state view.
        viewModel.videos.observe(this, Observer
        { videos ->
            primaryAdapter.updateList(videos)
            showEmptyVideosImage(videos.isEmpty())
        })

        viewModel.videoThumbnail.observe(this, Observer
        { thumbnail ->
            selected_video.setPadding(0, 0, 0, 0)
            selected_video.loadImageFromUrl(thumbnail)
        })

    }

    private fun showEmptyVideosImage(show: Boolean) {

            loading_videos.gone()
        if (show) {
            no_videos_yet.visible()
            add_exercise_grid_view.gone()
        } else {
            no_videos_yet.gone()
            add_exercise_grid_view.visible()
        }
    }

    private fun initViews() {
        add_exercise_grid_view.layoutManager = GridLayoutManager(this, 4)
        primaryAdapter = ShortVideoAdapter(showPlayButton = false, listener = this)
        add_exercise_grid_view.adapter = primaryAdapter
    }


    private fun bindButtons() {
        btn_close_activity.setOnClickListener { finish() }

        btn_submit_exercise.setOnClickListener {
            if (checkForTitleAndDescription()) {
                makeResultIntent()
            } else {
                showErrorFloatingCafebar(
                    this,
                    getString(R.string.str_please_fill_exercise_name_and_desc)
                )
            }
        }
    }

    // Both fields must contain non-whitespace text. For example, "  " trims to empty and fails.
    private fun checkForTitleAndDescription(): Boolean =
        exercise_name.text.trim().isNotEmpty() and exercise_description.text.trim().isNotEmpty()

    private fun makeResultIntent() {

        val intent = Intent()

        val exerciseName = exercise_name.text.trim().toString()
        val exerciseDescription = exercise_description.text.trim().toString()

        // With no video selected, videoId becomes an empty string. The remaining six positional
        // fields are filled with empty strings.
        val exerciseTask = AddProgramTask(
            title = exerciseName,
            description = exerciseDescription,
            videoId = videoId ?: "",
            "", "", "", "", "", "")


        // The received indices are echoed back so the caller can place the new task in the right
        // week and day.
        intent.putExtra("DAY_OF_WEEK_INDEX", dayOfWeekIndex)
        intent.putExtra("WEEK_INDEX", weekIndex)

        intent.putExtra("EXERCISE_ADDED_KEY", exerciseTask)

        setResult(Activity.RESULT_OK, intent)
        finish()


    }
}
