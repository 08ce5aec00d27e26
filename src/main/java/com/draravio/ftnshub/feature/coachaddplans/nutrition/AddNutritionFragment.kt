/*
 * Builds the screen where a coach creates or edits a nutrition plan made of weeks, each holding
 * seven day lists of meal tasks. When a program id arrives in the arguments, the existing weeks
 * come from ProgramDetailsViewModel's programPlan and are padded before display; otherwise one
 * blank week is built at once. Taps on a day or a task open taskActivity for a result, and
 * onActivityResult writes the returned task into listOfWeeks and pushes that week to
 * WeeksRecyclerAdapter. Saving drops untitled tasks, turns the weeks into JSON with Moshi and
 * hands them to AddPlanViewModel to add or update the plan.
 */
package com.draravio.ftnshub.feature.coachaddplans.nutrition

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramDay
import com.draravio.ftnshub.data.models.AddProgramTask
import com.draravio.ftnshub.data.models.AddProgramWeek
import com.draravio.ftnshub.data.models.PlanType
import com.draravio.ftnshub.data.models.WeekType
import com.draravio.ftnshub.feature.coachaddplans.AddPlanViewModel
import com.draravio.ftnshub.feature.coachaddplans.ProgramsActionsListener
import com.draravio.ftnshub.feature.coachaddplans.WeeksRecyclerAdapter
import com.draravio.ftnshub.feature.coachaddplans.training.AddTrainingAdapter
import com.draravio.ftnshub.feature.program.nutrition.NutritionFactsActivity
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModel
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModelFactory
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.moshi.Types
import net.alhazmy13.mediapicker.Image.ImagePicker

/**
 * Declared open, with its plan-specific settings as open properties, so a subclass can run the
 * same week-editing flow for another plan type by overriding them.
 */
open class AddNutritionFragment : Fragment(), ProgramsActionsListener {

    protected lateinit var viewModel: AddPlanViewModel
    /**
     * Sent to addPlan or updatePlan so the view model knows which kind of plan is being saved.
     */
    protected open val planType = PlanType.Nutrition.type
    /**
     * Passed unchanged to WeeksRecyclerAdapter as its first argument.
     */
    protected open val weeksAdapterType = 2
    /**
     * Activity opened by onClick and editProgram to create or edit a single task.
     */
    protected open val taskActivity: Class<*> = AddNutritionActivity::class.java
    /**
     * Extra key under which editProgram sends the task being edited to taskActivity.
     */
    protected open val taskKey = TASK_MEAL_KEY
    /**
     * Extra key under which taskActivity returns the new or edited task in onActivityResult.
     */
    protected open val addedKey = MEAL_ADDED_KEY
    /**
     * Maps a week position to the names of the days currently expanded in that week; only
     * onExpanded writes to it.
     */
    private val listOfExpandedDays: MutableMap<Int, MutableList<String>> = mutableMapOf()
    /**
     * Week last opened for adding or editing; after a result, the recycler scrolls back to this
     * position.
     */
    private var latestViewedWeek: Int = 0
    /**
     * Working copy of the plan that is serialised on save; the adapter keeps its own list of the
     * same week objects, so each change here is followed by addWeek or updateWeek on the adapter.
     */
    private var listOfWeeks: MutableList<AddProgramWeek> = mutableListOf()
    /**
     * Set by editProgram and read by editMealAtDay, so it must be set before an edit result
     * arrives; it stays null until the first edit.
     */
    private var childIndexOfEditedMeal: Int? = null
    private lateinit var progressDialog: ProgressDialog
    /**
     * Read from the arguments in onCreateView and used only to cap how many weeks the add-week
     * button allows.
     */
    private lateinit var weekType: String
    /**
     * Left uninitialised until an image is known, either from the program being edited or from the
     * picker; the save button checks isInitialized to require an image.
     */
    private lateinit var nutritionPlanImage: String



    /**
     * Created lazily on first access in bindViewModel, which runs after onViewCreated has read
     * programId, so the factory receives the real id, or an empty string when creating a new plan.
     */
    private val programViewModel: ProgramDetailsViewModel by lazy {
        ViewModelProviders.of(
            this, ProgramDetailsViewModelFactory(
                programId ?: ""
            )
        ).get(ProgramDetailsViewModel::class.java)
    }
    private lateinit var weeksAdapter: WeeksRecyclerAdapter
    /**
     * A non-null value puts the screen in edit mode, which changes how the weeks are loaded and
     * whether save calls updatePlan or addPlan.
     */
    private var programId: String? = null
    private var programName: String? = null
    private var programImage: String? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // handling week type
        weekType = arguments?.getString("WEEK_TYPE_BUNDLE") ?: ""
        return inflater.inflate(R.layout.fragment_add_nutrition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shown and dismissed by the loading observer in bindViewModel while the view model is
        // busy.
        progressDialog = context!!.getProgressDialogue(getString(R.string.str_uploading))
        programId = arguments?.getString("PROGRAM_ID")
        programName = arguments?.getString("PROGRAM_NAME")
        programImage = arguments?.getString("PROGRAM_IMAGE")
        // In edit mode the name and image are filled in now, but the weeks wait for programPlan to
        // emit; for a new plan the blank week is set up straight away.
        if (programId != null) {
            nutritionPlanImage = programImage!!
            requireView().findViewById<ImageView>(R.id.meal_image_view)
                .loadImageFromUrl(programImage)
            requireView().findViewById<EditText>(R.id.meal_plan_name)
                .setText(programName)
        } else setUpRecyclerView()
        // Must run after programId is assigned so the lazily built programViewModel is created
        // with the right id.
        bindViewModel()
    }

    companion object {
        // region Constants
        const val EDIT_MEAL_REQUEST_CODE: Int = 51
        const val ADD_MEAL_REQUEST_CODE: Int = 59
        const val TASK_MEAL_KEY: String = "TASK_MEAL_KEY"
        const val MEAL_ADDED_KEY: String = "MEAL_ADDED_KEY"
        /**
         * Extra key for the day index, sent to taskActivity and expected back unchanged in its
         * result.
         */
        const val DAY_OF_WEEK_INDEX: String = "DAY_OF_WEEK_INDEX"
    }

    /**
     * Opens taskActivity to add a task to the given day of the given week; the result is appended
     * by addMealAtDay.
     */
    override fun onClick(weekPosition: Int, position: Int) {
        latestViewedWeek = weekPosition
        val intent = Intent(context, taskActivity)
        intent.putExtra(DAY_OF_WEEK_INDEX, position)
        intent.putExtra("WEEK_INDEX", weekPosition)
        startActivityForResult(intent, ADD_MEAL_REQUEST_CODE)
    }

    /**
     * Opens taskActivity with the tapped task and remembers its position in the day list, so the
     * returned task can replace it in place.
     */
    override fun editProgram(
        weekPosition: Int,
        positionInList: Int,
        childIndex: Int,
        addProgramTask: AddProgramTask
    ) {
        childIndexOfEditedMeal = childIndex
        latestViewedWeek = weekPosition
        val intent = Intent(context, taskActivity)
        intent.putExtra(DAY_OF_WEEK_INDEX, positionInList)
        intent.putExtra("WEEK_INDEX", weekPosition)
        intent.putExtra(taskKey, addProgramTask)
        startActivityForResult(intent, EDIT_MEAL_REQUEST_CODE)
    }

    /**
     * Acts only when AddTrainingAdapter.isNormalClick is set, and toggles the day in that week's
     * list. For example, a first call for week 0 and "monday" stores ["monday"], and a second
     * identical call removes it, leaving an empty list; each call stores a fresh copy of the list.
     */
    override fun onExpanded(weekPosition: Int, dayName: String) {
        if (AddTrainingAdapter.isNormalClick) {
            val listOfDays = arrayListOf<String>()
            // if week has recorded it before
            if (listOfExpandedDays.containsKey(weekPosition)) {
                if (listOfExpandedDays[weekPosition]!!.contains(dayName)) {
                    listOfExpandedDays[weekPosition]!!.remove(dayName)
                } else {
                    listOfExpandedDays[weekPosition]!!.add(dayName)
                }
                listOfDays.addAll(listOfExpandedDays[weekPosition]!!)
            } else {
                listOfDays.add(dayName)
            }
            listOfExpandedDays[weekPosition] = listOfDays
        }
    }


    override fun playVideo(videoId: String) {

    }

    /**
     * Results other than RESULT_OK are ignored. A missing day index defaults to 999, which the day
     * lookups treat as Sunday, and a missing week index defaults to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EDIT_MEAL_REQUEST_CODE) {
                if (data!!.hasExtra(DAY_OF_WEEK_INDEX)) {
                    val dayIndex = data.getIntExtra(DAY_OF_WEEK_INDEX, 999)
                    val meal = data.getParcelableExtra<AddProgramTask>(addedKey)!!
                    val weekIndex = data.getIntExtra("WEEK_INDEX", 0)
                    editMealAtDay(weekIndex, dayIndex, meal)
                }
            } else if (requestCode == ADD_MEAL_REQUEST_CODE) {
                if (data!!.hasExtra(DAY_OF_WEEK_INDEX)) {
                    val dayIndex = data.getIntExtra(DAY_OF_WEEK_INDEX, 999)
                    val meal = data.getParcelableExtra<AddProgramTask>(addedKey)!!
                    val weekIndex = data.getIntExtra("WEEK_INDEX", 0)
                    addMealAtDay(weekIndex, dayIndex, meal)
                }
            } else if (requestCode == 42141) {
                // result of the image picker
                val mPaths: MutableList<String>? =
                    data?.getStringArrayListExtra("EXTRA_IMAGE_PATH")
                // Only the first path is used, since the picker is built with
                // allowMultipleImages(false).
                nutritionPlanImage = mPaths!![0]
                requireView().findViewById<ImageView>(R.id.meal_image_view)
                    .loadImageFromUrl(nutritionPlanImage)

            }
        }
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(AddPlanViewModel::class.java)
        // In edit mode this observer builds the recycler; each emission rebuilds the adapter and
        // binds the buttons again.
        programViewModel.programPlan.observe(this, androidx.lifecycle.Observer {
            it?.let {
                setUpRecyclerView(it.toMutableList())
            }
        })
        // The facts screen opens only when the emitted flag is true.
        programViewModel.openFactsScreen.observe(this, androidx.lifecycle.Observer {
            if (it) startActivity(Intent(context!!, NutritionFactsActivity::class.java))
        })
        viewModel.loading.observe(this, androidx.lifecycle.Observer {
            if (it) progressDialog.show() else progressDialog.dismiss()
        })
        // A success message means the plan was stored, so the screen is closed after showing it.
        viewModel.successMessage.observe(this, androidx.lifecycle.Observer {
            context!!.showSuccessFloatingCafebar(it)
            activity?.onBackPressed()
        })
        viewModel.errorMessage.observe(this, androidx.lifecycle.Observer {
            context!!.showErrorFloatingCafebar(it)
        })
    }

    /**
     * Called only at the end of setUpRecyclerView, so in edit mode the buttons do nothing until
     * the plan's weeks have loaded.
     */
    private fun bindButtons() {
        requireView().findViewById<TextView>(R.id.nutritionFactsBtn).setOnClickListener {
            programViewModel.openNutritionFacts()
        }
        requireView().findViewById<ImageView>(R.id.meal_image_view).setOnClickListener {
            // build() opens the gallery picker; the chosen path comes back through
            // onActivityResult.
            ImagePicker.Builder(context as Activity)
                .mode(ImagePicker.Mode.GALLERY)
                .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                .directory(ImagePicker.Directory.DEFAULT)
                .extension(ImagePicker.Extension.JPG)
                .allowMultipleImages(false)
                .enableDebuggingMode(true)
                .build()
        }
        requireView().findViewById<TextView>(R.id.btn_save).setOnClickListener {
            // The image is checked before the name, so only one error is shown per tap.
            if (!::nutritionPlanImage.isInitialized) {
                context!!.showErrorFloatingCafebar(getString(R.string.str_pick_image_for_program_error))
            }
            //image is not empty
            else {
                if (requireView().findViewById<EditText>(R.id.meal_plan_name).text.trim().isEmpty()) {
                    context!!.showErrorFloatingCafebar(getString(R.string.str_write_name_for_program_error))
                } else {
                    // Moshi needs a parameterised type to build an adapter for a generic list;
                    // KotlinJsonAdapterFactory lets it read the Kotlin model classes by
                    // reflection.
                    val type = Types.newParameterizedType(
                        MutableList::class.java,
                        AddProgramWeek::class.java
                    )
                    val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<AddProgramWeek>>(type)
                    val finalToSendList = listOfWeeks.toMutableList()
                    // drop the tasks without a title
                    finalToSendList.map {
                        // Blank placeholder tasks from createProgramTask have empty titles, so
                        // this step removes them before upload.
                        it.week?.sunday = it.week?.sunday?.filter { task -> task.title!!.isNotEmpty() }?.toMutableList()
                        it.week?.monday = it.week?.monday?.filter { task -> task.title!!.isNotEmpty() }?.toMutableList()
                        it.week?.tuesday = it.week?.tuesday?.filter { task -> task.title!!.isNotEmpty() }?.toMutableList()
                        it.week?.wednesday = it.week?.wednesday?.filter { task -> task.title!!.isNotEmpty() }?.toMutableList()
                        it.week?.thursday = it.week?.thursday?.filter { task -> task.title!!.isNotEmpty() }?.toMutableList()
                        it.week?.friday = it.week?.friday?.filter { task -> task.title!!.isNotEmpty() }?.toMutableList()
                        it.week?.saturday = it.week?.saturday?.filter { task -> task.title!!.isNotEmpty() }?.toMutableList()
                    }
                    // convert to json
                    val json = adapter.toJson(finalToSendList)
                    // update the existing plan or add a new one
                    if (programId != null)
                        viewModel.updatePlan(
                            planType,
                            requireView().findViewById<EditText>(R.id.meal_plan_name).text.toString().trim(),
                            programId!!,
                            json,
                            nutritionPlanImage
                        )
                    else
                        viewModel.addPlan(
                            planType,
                            requireView().findViewById<EditText>(R.id.meal_plan_name).text.toString().trim(),
                            json,
                            nutritionPlanImage
                        )
                }
            }
        }
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.btn_add_week).setOnClickListener {
            // Caps the plan at the length given by weekType. For example, in a four-week plan that
            // already has 4 weeks, the tap only shows an error.
            when (weekType) {
                WeekType.FourWeeks.type -> {
                    if (listOfWeeks.size < 4)
                        weeksAdapter.addWeek(addAnotherWeek())
                    else
                        context!!.showErrorFloatingCafebar("The maximum number of weeks to add is 4")
                }
                WeekType.EightWeeks.type -> {
                    if (listOfWeeks.size < 8)
                        weeksAdapter.addWeek(addAnotherWeek())
                    else
                        context!!.showErrorFloatingCafebar("The maximum number of weeks to add is 8")
                }
                WeekType.TwelveWeeks.type -> {
                    if (listOfWeeks.size < 12)
                        weeksAdapter.addWeek(addAnotherWeek())
                    else
                        context!!.showErrorFloatingCafebar("The maximum number of weeks to add is 12")
                }
                else -> {
                    // Any other value, including the empty string used when the argument is
                    // missing, is capped at 4 weeks.
                    if (listOfWeeks.size < 4)
                        weeksAdapter.addWeek(addAnotherWeek())
                    else
                        context!!.showErrorFloatingCafebar("The maximum number of weeks to add is 4")
                }
            }

        }
    }

    /**
     * With no argument, this starts a new plan with one blank week; with loaded weeks, it pads and
     * displays them. Either way, it then attaches the adapter and binds the buttons.
     */
    private fun setUpRecyclerView(weeks: MutableList<AddProgramWeek>? = null) {
        if (weeks != null) {
            listOfWeeks = weeks
            listOfWeeks.forEach {
                // Each empty day receives one blank task so that it still shows an entry in the
                // list; these blanks are filtered out again on save.
                if (it.week!!.friday!!.isEmpty()) {
                    it.week!!.friday!!.add(createProgramTask())
                }
                if (it.week!!.saturday!!.isEmpty()) {
                    it.week!!.saturday!!.add(createProgramTask())
                }
                if (it.week!!.sunday!!.isEmpty()) {
                    it.week!!.sunday!!.add(createProgramTask())
                }
                if (it.week!!.monday!!.isEmpty()) {
                    it.week!!.monday!!.add(createProgramTask())
                }
                if (it.week!!.tuesday!!.isEmpty()) {
                    it.week!!.tuesday!!.add(createProgramTask())
                }
                if (it.week!!.wednesday!!.isEmpty()) {
                    it.week!!.wednesday!!.add(createProgramTask())
                }
                if (it.week!!.thursday!!.isEmpty()) {
                    it.week!!.thursday!!.add(createProgramTask())
                }
            }
            // Guarantees at least one week exists and opens the first week expanded.
            if (listOfWeeks.size > 0)
                listOfWeeks[0].isExpanded = true
            else {
                addAnotherWeek()
                listOfWeeks[0].isExpanded = true
            }
            // The adapter gets a new list that holds the same week objects, so later additions to
            // listOfWeeks must also be passed to the adapter.
            weeksAdapter = WeeksRecyclerAdapter(weeksAdapterType, listOfWeeks.toMutableList(), this)
        } else {
            addAnotherWeek()
            listOfWeeks[0].isExpanded = true
            weeksAdapter = WeeksRecyclerAdapter(weeksAdapterType, listOfWeeks.toMutableList(), this)
        }
        requireView().findViewById<RecyclerView>(R.id.weeksRecycler).apply {
            this.isNestedScrollingEnabled = false
            this.adapter = weeksAdapter
        }
        bindButtons()
    }

    /**
     * Appends a week of seven days, each holding one blank task, to listOfWeeks and returns it so
     * the add-week button can also hand it to the adapter.
     */
    private fun addAnotherWeek(): AddProgramWeek {
        var week = AddProgramWeek(
            AddProgramDay(
                mutableListOf(createProgramTask()),
                mutableListOf(createProgramTask()),
                mutableListOf(createProgramTask()),
                mutableListOf(createProgramTask()),
                mutableListOf(createProgramTask()),
                mutableListOf(createProgramTask()),
                mutableListOf(createProgramTask())
            )
        )
        listOfWeeks.add(
            week
        )
        return week
    }

    /**
     * Day indexes run from 0 for Sunday to 6 for Saturday; any other value, such as the 999
     * default, falls back to Sunday. The task is appended to the end of that day's list.
     */
    private fun addMealAtDay(weekPosition: Int, dayIndex: Int, addProgramTask: AddProgramTask) {
        listOfWeeks[weekPosition].week?.let { week ->
            when (dayIndex) {
                0 -> week.sunday
                1 -> week.monday
                2 -> week.tuesday
                3 -> week.wednesday
                4 -> week.thursday
                5 -> week.friday
                6 -> week.saturday
                else -> week.sunday
            }
        }?.add(addProgramTask)
        // The adapter keeps a separate list, so the changed week is pushed to it explicitly.
        weeksAdapter.updateWeek(weekPosition, listOfWeeks[weekPosition])
        requireView().findViewById<RecyclerView>(R.id.weeksRecycler)
            .smoothScrollToPosition(latestViewedWeek)

    }

    /**
     * Replaces the task at childIndexOfEditedMeal in the chosen day, using the same 0 to 6 day
     * mapping as addMealAtDay.
     */
    private fun editMealAtDay(weekIndex: Int, dayIndex: Int, addProgramTask: AddProgramTask) {
        listOfWeeks[weekIndex].week?.let {
            val dayTasks = when (dayIndex) {
                0 -> it.sunday
                1 -> it.monday
                2 -> it.tuesday
                3 -> it.wednesday
                4 -> it.thursday
                5 -> it.friday
                6 -> it.saturday
                else -> it.sunday
            }
            // The old task is always removed and the new one is put back only if it has both a
            // title and a description. For example, with four tasks and an edited index of 2, a
            // filled task lands back at index 2, while an empty one leaves three tasks, so
            // returning an empty task deletes it.
            dayTasks?.removeAt(childIndexOfEditedMeal!!)
            if (addProgramTask.title!!.isNotEmpty() && addProgramTask.description!!.isNotEmpty()) {
                dayTasks?.add(childIndexOfEditedMeal!!, addProgramTask)
            }
        }
        weeksAdapter.updateWeek(weekIndex, listOfWeeks[weekIndex])
        requireView().findViewById<RecyclerView>(R.id.weeksRecycler)
            .smoothScrollToPosition(latestViewedWeek)
    }

    /**
     * Placeholder task with every field empty, used to pad days; its empty title makes the save
     * step drop it.
     */
    private fun createProgramTask(): AddProgramTask {
        return AddProgramTask("", "", "", "", "", "", "", "", "")
    }


}
