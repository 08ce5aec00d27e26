/*
 * Exercises the expert's plan tools against the stub server: building training and nutrition plans
 * in the add tab, editing a stored plan, publishing, deleting and sharing plans from the profile,
 * the empty-list states, and recording and uploading a short video. Screens the app starts for a
 * result are not run by the system; addTask and pickImage build or answer them by hand and pass
 * their result back to the navigation screen with shadowOf(...).receiveResult. Plans are seeded
 * through addPlan, which stores WEEK by default, and checked by reading the plans area under the
 * server's lock. Row access always goes through row, which scrolls and then waits for the view
 * holder to be bound.
 */
package com.draravio.ftnshub.feature

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.coachaddplans.training.AddTrainingActivity
import com.draravio.ftnshub.feature.coachaddplans.training.AddTrainingAdapter
import com.draravio.ftnshub.feature.coachshortvideo.ShortVideoActivity
import com.draravio.ftnshub.feature.coachshortvideo.ShortVideoViewModel
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.stubserver.Account
import com.draravio.ftnshub.stubserver.Backend
import com.draravio.ftnshub.stubserver.Booking
import com.draravio.ftnshub.stubserver.PaymentArea
import com.draravio.ftnshub.stubserver.MediaArea
import com.draravio.ftnshub.stubserver.Plan
import com.draravio.ftnshub.stubserver.PlansArea
import com.draravio.ftnshub.stubserver.Upload
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import java.io.File

// A tall screen, so the plan editor's week list has room below its header.
@Config(qualifiers = "h1600dp")
class PlansJobsTest : AppTest() {

    /**
     * The Robolectric application, used for string resources and for granting permissions.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)
    /**
     * idleUntil with a condition that already holds, used to let queued work run after an action.
     */
    private fun idle() = idleUntil { true }
    private fun click(view: View) { view.performClick(); idle() }
    private fun Activity.click(id: Int) = click(findViewById<View>(id))
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Substring match over every text under the screen's content view.
     */
    private fun Activity.shows(text: String) = texts(findViewById(android.R.id.content)).any { text in it }
    /**
     * Filters the shared plan list by owner under the server's lock, so tests are not disturbed by
     * other accounts' plans.
     */
    private fun plansOf(owner: Account): List<Plan> = synchronized(server) { backend.area<PlansArea>().plans.filter { it.owner == owner.id } }
    /**
     * Scrolls first because a RecyclerView only binds holders for visible positions; then waits,
     * since the holder appears only after layout runs.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        var row: View? = null
        idleUntil("row $position") { row = findViewHolderForAdapterPosition(position)?.itemView; row != null }
        return row!!
    }

    /** The expert's home screen, its menu loaded. */
    private fun expertHome(account: Account? = null): Pair<Account, NavigationActivity> {
        // Signs in a new expert of role 0 unless an account is passed in.
        val expert = account ?: signIn("0", "Coach").first
        val nav = launch(NavigationActivity::class.java).get()
        // The expert-only menu item shows the home screen is ready for expert actions.
        idleUntil("the expert menu") { nav.findViewById<View>(R.id.custom_expert_action) != null }
        return expert to nav
    }

    /** Expands a day of a week in the plan editor and taps its add button; answers the started screen with its result. */
    private fun addTask(nav: NavigationActivity, week: Int, day: Int, fill: (Activity) -> Unit) {
        // Each week row holds its own nested RecyclerView of days.
        val days = nav.findViewById<RecyclerView>(R.id.weeksRecycler).row(week).findViewById<RecyclerView>(R.id.expandable_recyclerView)
        // Tapping a day expands it; its task area then sits at the next position, so addTask(nav,
        // 0, 1) works on Monday of the first week when day 0 is Sunday, as the Monday assertions
        // below show.
        click(days.row(day))
        val task = days.row(day + 1)
        // The add button's id depends on the adapter: exercises for training plans, meals for
        // nutrition plans.
        click(task.findViewById(if (days.adapter is AddTrainingAdapter) R.id.btn_add_another_exercise else R.id.btn_add_another_meal))
        val started = nextStarted()!!
        // The started intent names the screen; it is built and set up directly with that intent.
        val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
        fill(screen)
        // fill must end by submitting, so the screen has finished and set its result.
        assertTrue(screen.isFinishing)
        // Passes the screen's result back to the navigation screen as the answer to its request.
        shadowOf(nav).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    private fun startedSoon(): Intent {
        var started: Intent? = null
        idleUntil("the next screen") { started = nextStarted(); started != null }
        return started!!
    }

    private fun pickImage(nav: NavigationActivity) {
        nav.click(R.id.meal_image_view)
        val picker = nextStarted()!!
        val image = File.createTempFile("plan", ".jpeg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers the image picker with one temp file path in EXTRA_IMAGE_PATH, which save needs
        // before it accepts a plan.
        shadowOf(nav).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_IMAGE_PATH", arrayListOf(image.path)))
        idle()
    }

    @Test
    fun trainingPlanWithExercisesIsAddedFromTheAddTab() {
        val (expert, nav) = expertHome()
        val video = synchronized(server) { backend.area<MediaArea>().addVideo(expert, "Squat demo", Upload("squat.mp4", byteArrayOf(9, 9))) }
        nav.click(R.id.custom_expert_action)
        nav.click(R.id.btn_workout_plan)
        nav.click(R.id.btn_4_weeks)
        // One tap gives the plan a second week; the save below should hold two.
        nav.click(R.id.btn_add_week)
        addTask(nav, 0, 1) { screen ->
            val grid = screen.findViewById<RecyclerView>(R.id.add_exercise_grid_view)
            idleUntil("the expert's videos") { grid.adapter!!.itemCount == 1 }
            // Choosing a thumbnail links the exercise to that video, which is why Monday's task
            // carries video.id.
            click(grid.row(0).findViewById(R.id.short_video_item_thumbnail))
            screen.type(R.id.exercise_name, "Squats")
            screen.type(R.id.exercise_description, "5 x 5")
            screen.click(R.id.btn_submit_exercise)
        }
        // Opens the second week's row so its day list can be reached.
        click(nav.findViewById<RecyclerView>(R.id.weeksRecycler).row(1))
        addTask(nav, 1, 3) { screen ->
            screen.type(R.id.exercise_name, "Plank")
            screen.type(R.id.exercise_description, "1 minute")
            screen.click(R.id.btn_submit_exercise)
        }
        pickImage(nav)
        nav.type(R.id.meal_plan_name, "Two week strength")
        nav.click(R.id.btn_save)
        idleUntil("the new plan") { plansOf(expert).isNotEmpty() }
        val plan = plansOf(expert).single()
        assertEquals("Two week strength" to "0", plan.name to plan.type)
        assertEquals(listOf("Squats/5 x 5/${video.id}"), plan.weeks[0].getValue("Monday").map { "${it.title}/${it.description}/${it.videoId}" })
        // No video was chosen for Plank, so its video id stays empty.
        assertEquals(listOf("Plank/1 minute/"), plan.weeks[1].getValue("Wednesday").map { "${it.title}/${it.description}/${it.videoId}" })
        assertTrue(plan.image.isNotEmpty())
    }

    @Test
    fun nutritionPlanWithMealsIsAddedFromTheAddTab() {
        val (expert, nav) = expertHome()
        nav.click(R.id.custom_expert_action)
        nav.click(R.id.btn_nutrition_plan)
        nav.click(R.id.btn_8_weeks)
        addTask(nav, 0, 2) { screen ->
            fillMeal(screen, 0, "Oats", "80 g")
            screen.click(R.id.btn_add_another_item)
            fillMeal(screen, 1, "Eggs", "2")
            screen.click(R.id.btn_submit_nutrition)
        }
        pickImage(nav)
        nav.type(R.id.meal_plan_name, "Lean week")
        nav.click(R.id.btn_save)
        idleUntil("the new plan") { plansOf(expert).isNotEmpty() }
        val plan = plansOf(expert).single()
        assertEquals("Lean week" to "1", plan.name to plan.type)
        // Meals of one add become a single task joining names and quantities with newlines: Oats
        // and Eggs give the title "Oats\nEggs" and the description "80 g\n2".
        assertEquals(listOf("Oats\nEggs/80 g\n2"), plan.weeks.single().getValue("Tuesday").map { "${it.title}/${it.description}" })
    }

    private fun fillMeal(screen: Activity, row: Int, name: String, quantity: String) {
        // Each meal row is a ViewGroup whose first child is the name and second the quantity.
        val meal = screen.findViewById<ViewGroup>(R.id.edit_meals_container).getChildAt(row) as ViewGroup
        (meal.getChildAt(0) as EditText).setText(name)
        (meal.getChildAt(1) as EditText).setText(quantity)
    }

    @Test
    fun planEditorRefusesMissingImageOrNameCapsWeeksAndSendsOnlyFilledTasks() {
        val (expert, nav) = expertHome()
        nav.click(R.id.custom_expert_action)
        nav.click(R.id.btn_nutrition_plan)
        nav.click(R.id.btn_4_weeks)
        nav.type(R.id.meal_plan_name, "No image")
        nav.click(R.id.btn_save)
        // Without an image, save is refused before the name is checked.
        assertTrue(nav.shows(str(R.string.str_pick_image_for_program_error)))
        pickImage(nav)
        // A name of only a space counts as missing.
        nav.type(R.id.meal_plan_name, " ")
        nav.click(R.id.btn_save)
        assertTrue(nav.shows(str(R.string.str_write_name_for_program_error)))
        // The editor starts with one week, so four taps reach the cap of 4 and the later tap shows
        // the limit message.
        repeat(4) { nav.click(R.id.btn_add_week) }
        assertEquals(4, nav.findViewById<RecyclerView>(R.id.weeksRecycler).adapter!!.itemCount)
        assertTrue(nav.shows("The maximum number of weeks to add is 4"))
        click(nav.findViewById<RecyclerView>(R.id.weeksRecycler).row(2))
        addTask(nav, 2, 6) { screen ->
            fillMeal(screen, 0, "Rice", "1 cup")
            screen.click(R.id.btn_submit_nutrition)
        }
        nav.type(R.id.meal_plan_name, "Month plan")
        nav.click(R.id.btn_save)
        idleUntil("the new plan") { plansOf(expert).isNotEmpty() }
        // The week JSON as the editor sent it: four weeks of seven days, the placeholders left out.
        val weeks = Backend.moshi.adapter(List::class.java).fromJson(plansOf(expert).single().weekJson)!!.map { (it as Map<*, *>)["week"] as Map<*, *> }
        assertEquals(4, weeks.size)
        // Every week carries all seven day names, even days with no tasks.
        assertTrue(weeks.all { it.keys == PlansArea.DAYS.toSet() })
        val tasks = weeks.flatMap { w -> w.values.flatMap { it as List<*> } }.map { (it as Map<*, *>)["title"] }
        // Only the task that was filled reaches the server; empty placeholder tasks are left out.
        assertEquals(listOf("Rice"), tasks)
        // Day 6 is Saturday, the same Sunday-first count as the Monday tasks above.
        assertEquals(listOf("Rice"), (weeks[2]["Saturday"] as List<*>).map { (it as Map<*, *>)["title"] })
    }

    /** The expert's training programs in the profile. */
    private fun myPrograms(nav: NavigationActivity, tab: Int = R.id.program): RecyclerView {
        nav.click(R.id.navigation_profile)
        nav.click(tab)
        val list = nav.findViewById<RecyclerView>(R.id.plansRecycler)
        // Waits for either the list or the empty state, as a list with no plans never gets an
        // adapter in that case.
        idleUntil("the plans") { list.adapter != null || nav.findViewById<View>(R.id.noItemsGroup).isShown }
        return list
    }

    private fun addPlan(owner: Account, name: String, type: String = "0", weekJson: String = WEEK) =
        synchronized(server) { backend.area<PlansArea>().addPlan(owner, name, type, weekJson, "plan.png") }

    @Test
    fun editedTrainingPlanIsReloadedAndSaved() {
        val expert = signIn("0", "Coach").first
        val video = synchronized(server) { backend.area<MediaArea>().addVideo(expert, "Squat demo", Upload("squat.mp4", byteArrayOf(9)), Upload("squat.jpeg", byteArrayOf(7))) }
        // replace fills the video id into every task of WEEK, the Squats and Lunges alike.
        val plan = addPlan(expert, "Old name", weekJson = WEEK.replace("\"video_id\":\"\"", "\"video_id\":\"${video.id}\""))
        val (_, nav) = expertHome(expert)
        click(myPrograms(nav).row(0))
        val weeks = nav.findViewById<RecyclerView>(R.id.weeksRecycler)
        // Opening a stored plan loads its one week into the editor.
        idleUntil("the plan's weeks") { weeks.adapter?.itemCount == 1 }
        assertEquals("Old name", nav.findViewById<EditText>(R.id.meal_plan_name).text.toString())
        val days = weeks.row(0).findViewById<RecyclerView>(R.id.expandable_recyclerView)
        // Expands Monday, whose Squats task then sits at position 2.
        click(days.row(1))
        assertTrue(texts(days.row(2)).contains("Squats"))
        click(days.row(2).findViewById(R.id.btn_play_video))
        assertTrue(startedSoon().getStringExtra(MediaViewingActivity.MEDIA_URL)!!.endsWith("squat.mp4"))
        // Tapping the task itself opens AddTrainingActivity for editing, not the video.
        click(days.row(2))
        val started = nextStarted()!!
        val screen = Robolectric.buildActivity(AddTrainingActivity::class.java, started).setup().get()
        val model = ViewModelProviders.of(screen).get(ShortVideoViewModel::class.java)
        // The screen fetches the linked video's thumbnail through ShortVideoViewModel; waiting for
        // it shows the stored video id was looked up.
        idleUntil("the video's thumbnail") { model.videoThumbnail.value != null }
        assertTrue(model.videoThumbnail.value!!.endsWith("squat.jpeg"))
        assertEquals("Squats", screen.findViewById<EditText>(R.id.exercise_name).text.toString())
        screen.type(R.id.exercise_description, "5 x 5")
        screen.click(R.id.btn_submit_exercise)
        shadowOf(nav).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
        nav.type(R.id.meal_plan_name, "New name")
        nav.click(R.id.btn_save)
        // The stub updates the same plan object in place, so it is read under the lock until the
        // new name lands.
        idleUntil("the edited plan") { synchronized(server) { plan.name == "New name" } }
        assertEquals(1, plan.weeks.size)
        assertEquals(listOf("Squats/5 x 5/${video.id}"), plan.weeks[0].getValue("Monday").map { "${it.title}/${it.description}/${it.videoId}" })
        assertEquals(listOf("Lunges"), plan.weeks[0].getValue("Tuesday").map { it.title })
        // No new image was picked, so the stored image name must survive the edit.
        assertEquals("plan.png", plan.image)
    }

    @Test
    fun myProgramsArePublishedAndDeleted() {
        val (expert, nav) = expertHome()
        val kept = addPlan(expert, "Plan A")
        val deleted = addPlan(expert, "Plan B")
        val list = myPrograms(nav)
        idleUntil("both plans") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Plan A", "Plan B"), (0..1).map { list.row(it).findViewById<TextView>(R.id.planTitle).text.toString() })
        // The switch makes the plan public on the server.
        click(list.row(0).findViewById(R.id.planSwitcher))
        idleUntil("the plan made public") { synchronized(server) { kept.public } }
        // Kept before the delete, since the rows shift once Plan B goes.
        val keptDelete = list.row(0).findViewById<View>(R.id.deletePlan)
        // Opens the confirmation dialog for Plan B.
        click(list.row(1).findViewById(R.id.deletePlan))
        // The server answers the delete only after a second one has been opened and declined.
        synchronized(server) {
            click((latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
            click(keptDelete)
            click((latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE))
        }
        // Only Plan A may remain, so declining the second dialog removed nothing.
        idleUntil("the plan deleted") { plansOf(expert) == listOf(kept) }
        idleUntil("the list without it") { list.adapter?.itemCount == 1 }
        idleUntil("the message") { nav.shows(str(R.string.removed_success)) }
        assertTrue(deleted !in plansOf(expert))
        assertEquals("Plan A", list.row(0).findViewById<TextView>(R.id.planTitle).text.toString())
        // After the list reloads, Plan A's switch shows that it is public.
        assertTrue(list.row(0).findViewById<Switch>(R.id.planSwitcher).isChecked)
    }

    @Test
    fun emptyPlanListsShowThePlansFoundOnReturning() {
        val expert = signIn("0", "Coach").first
        val screen = launch(NavigationActivity::class.java)
        val nav = screen.get()
        idleUntil("the expert menu") { nav.findViewById<View>(R.id.custom_expert_action) != null }
        // Program tab with type 0, nutrition tab with type 1, each checked the same way.
        for ((tab, type) in listOf(R.id.program to "0", R.id.nutrition to "1")) {
            myPrograms(nav, tab)
            idleUntil("the empty state") { nav.findViewById<View>(R.id.noItemsGroup).isShown }
            addPlan(expert, "Plan $type", type)
            // Takes the screen through a return to the foreground; the list must then pick up the
            // plan added meanwhile.
            screen.pause().stop().restart().start().resume()
            idleUntil("the plan listed") { nav.findViewById<RecyclerView>(R.id.plansRecycler).let { it.isShown && it.adapter?.itemCount == 1 } }
        }
    }

    @Test
    fun switchRevertsWhenRefusedAndEmptyListsOfferTheNextStep() {
        val (expert, nav) = expertHome()
        val plan = addPlan(expert, "Plan A")
        val list = myPrograms(nav)
        idleUntil("the plan") { list.adapter?.itemCount == 1 }
        // Deletes the plan on the server alone, so the app's publish request fails with the
        // server's message.
        synchronized(server) { backend.area<PlansArea>().plans.remove(plan) }
        click(list.row(0).findViewById(R.id.planSwitcher))
        idleUntil("the refusal") { nav.shows("Plan not found") }
        // The switch must go back off when the server refuses.
        idleUntil("the switch back off") { !list.row(0).findViewById<Switch>(R.id.planSwitcher).isChecked }
        // An expert without nutrition plans is offered to create one; a client is offered the experts.
        myPrograms(nav, R.id.nutrition)
        assertTrue(nav.shows(str(R.string.str_no_nutrition_items_desc_expert)))
        // The empty-state action leads to the add tab, where the plan-type buttons show.
        nav.findViewById<View>(R.id.noNutritionAction).performClick(); idle()
        assertTrue(nav.findViewById<View>(R.id.btn_workout_plan).isShown)
        // Clears the stored expert so the next sign-in starts a client session.
        clearStoredUser()
        signIn("1", "Client")
        val client = launch(NavigationActivity::class.java).get()
        idleUntil("the client menu") { client.findViewById<View>(R.id.navigation_profile) != null }
        myPrograms(client)
        idleUntil("the client's empty state") { client.shows(str(R.string.str_no_programs_items_desc_client)) }
    }

    @Test
    fun planIsSharedWithAPayingClient() {
        val (expert, nav) = expertHome()
        val plan = addPlan(expert, "Shared plan")
        val client = synchronized(server) {
            // A client counts as paying through a confirmed booking with this expert, which puts
            // them in the share dialog's list.
            server.addAccount("1", "Paying Client", "client_${System.nanoTime()}@example.com", "secret1").also {
                backend.area<PaymentArea>().bookings += Booking(server.nextId(), it.id, expert.id, "0", "0", 100.0, "token").apply { confirmed = true }
            }
        }
        val list = myPrograms(nav)
        idleUntil("the plan") { list.adapter?.itemCount == 1 }
        click(list.row(0).findViewById(R.id.shareToBtn))
        // Sharing before picking a client must be refused.
        latestDialog()!!.findViewById<View>(R.id.btn_share).performClick(); idle()
        assertTrue(nav.shows(str(R.string.str_please_select_a_client_first)))
        click(list.row(0).findViewById(R.id.shareToBtn))
        val clients = latestDialog()!!.findViewById<RecyclerView>(R.id.paid_users_grid_view)
        idleUntil("the paying client") { clients.adapter?.itemCount == 1 && "Paying Client" in texts(clients) }
        click(clients.row(0))
        latestDialog()!!.findViewById<View>(R.id.btn_share).performClick()
        // The client's id must be added to the plan's client list on the server.
        idleUntil("the plan shared") { synchronized(server) { client.id in plan.clients } }
        idleUntil("the server's message") { nav.shows("Plan shared successfully") }
    }

    @Test
    fun shortVideoIsRecordedAndUploaded() {
        val (expert, nav) = expertHome()
        synchronized(server) { backend.area<MediaArea>().addVideo(expert, "Warm up", Upload("warm.mp4", byteArrayOf(1))) }
        // Opens the short-video screen; launching the started intent runs it for real.
        nav.click(R.id.btn_close_activity)
        val screen = launch(ShortVideoActivity::class.java, nextStarted()).get()
        val grid = screen.findViewById<RecyclerView>(R.id.short_video_grid_view)
        idleUntil("the expert's video") { grid.adapter?.itemCount == 1 && "Warm up" in texts(grid) }
        click(grid.row(0).findViewById(R.id.play_short_video))
        assertTrue(startedSoon().getStringExtra(MediaViewingActivity.MEDIA_URL)!!.endsWith("warm.mp4"))
        // Submitting before recording must be refused.
        screen.click(R.id.btn_submit_video)
        assertTrue(screen.shows(str(R.string.str_please_record_video_first)))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Recording starts only once these permissions are granted.
        screen.click(R.id.select_or_record_short_video)
        val capture = nextStarted()!!
        // The capture request caps the recording at 30 seconds.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE to 30, capture.action to capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0))
        val recorded = File.createTempFile("clip", ".mp4").apply { writeBytes(byteArrayOf(4, 5, 6)); videoFrameAt(path) }
        val held = mediaStoreHolding(recorded)
        // a recording the media store does not list leaves the screen as it is
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/video/media/2")))
        // Only this answer names a row the media store has, so this one sets the recorded file.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, Intent().setData(held))
        idle()
        screen.click(R.id.btn_submit_video)
        // With a video but no title, submit is still refused.
        assertTrue(screen.shows(str(R.string.please_write_a_title_for_the_video_first)))
        screen.type(R.id.short_video_title, "Cool down")
        screen.click(R.id.btn_submit_video)
        idleUntil("the list with the new video") { grid.adapter!!.itemCount == 2 }
        val uploaded = synchronized(server) { backend.area<MediaArea>().videos.single { it.userId == expert.id && it.title == "Cool down" } }
        // The uploaded video must be byte for byte the recorded file.
        assertArrayEquals(recorded.readBytes(), server.files.getValue(uploaded.video).bytes)
        // The thumbnail made from the recording must decode to an image 64 pixels wide.
        assertEquals(64, imageWidth(server.files.getValue(uploaded.thumbnail).bytes))
        assertTrue(screen.shows("Video uploaded successfully"))
    }

    /** The system's media store, answering the path of a recorded file for media/1 and no row for any other. */
    private fun mediaStoreHolding(file: File): Uri {
        // Registers this provider under the media store's authority, so the app's queries on media
        // URIs reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(arrayOf(MediaStore.Video.Media.DATA)).apply { if (uri.lastPathSegment == "1") addRow(arrayOf(file.path)) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        // The URI to return from the capture so the lookup finds the file.
        return Uri.parse("content://media/external/video/media/1")
    }

    /**
     * WEEK is the default weekJson of addPlan and the base of the edited plan's JSON.
     */
    private companion object {
        /** One week: Squats on Monday, Lunges on Tuesday. */
        const val WEEK = """[{"week":{"Sunday":[],"Monday":[{"title":"Squats","description":"3 x 5","video_id":""}],"Tuesday":[{"title":"Lunges","description":"3 x 10","video_id":""}],""" +
            """"Wednesday":[],"Thursday":[],"Friday":[],"Saturday":[]}}]"""
    }
}
