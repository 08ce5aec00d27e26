/*
 * Drives the gym booking, free-workout, program, nutrition-plan and nutrition-facts screens end to
 * end under Robolectric, seeding data on the stub server and then checking both what the screens
 * show and what the server holds afterwards. Seeding and server-side checks go through onServer,
 * which holds the server object's monitor. Each test signs in and seeds gyms or plans. It then
 * opens a screen, either through the navigation shell or by launching an activity with an intent,
 * and drives views with performClick and setText. Checks are passed as lambdas that re-read views
 * on every call, because the app fills them asynchronously.
 */
package com.draravio.ftnshub.feature

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.AppTest
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.feature.freeworkout.FreeWorkoutFragment
import com.draravio.ftnshub.feature.gyms.GymsViewModel
import com.draravio.ftnshub.feature.gyms.details.GymDetailsActivity
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.feature.navigation.NavigationActivity
import com.draravio.ftnshub.feature.program.addNote.AddNoteActivity
import com.draravio.ftnshub.feature.program.nutrition.NutritionDetailsFragment
import com.draravio.ftnshub.feature.program.nutrition.NutritionFactsActivity
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsFragment
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModel
import com.draravio.ftnshub.stubserver.Account
import com.draravio.ftnshub.stubserver.Gym
import com.draravio.ftnshub.stubserver.GymsArea
import com.draravio.ftnshub.stubserver.MediaArea
import com.draravio.ftnshub.stubserver.Plan
import com.draravio.ftnshub.stubserver.PlansArea
import com.draravio.ftnshub.stubserver.Reservation
import com.draravio.ftnshub.stubserver.Upload
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Gyms, free workouts, program and nutrition details, nutrition facts. */
class GymsProgramsJobsTest : AppTest() {

    /**
     * Runs block while holding the server object's monitor and returns its result. A multi-step
     * seed, such as a gym and its two branches, is therefore applied as one unit with respect to
     * any other code that locks on the server.
     */
    private fun <T> onServer(block: () -> T): T = synchronized(server) { block() }
    private val gyms get() = backend.area<GymsArea>()

    /**
     * Launches the navigation shell and returns it only once the bottom navigation menu has items,
     * so callers can look up tabs and home rows straight away.
     */
    private fun nav(): NavigationActivity {
        val c = launch(NavigationActivity::class.java)
        idleUntil("the tabs") { c.get().findViewById<BottomNavigationView>(R.id.navigation).menu.size() > 0 }
        return c.get()
    }

    /**
     * Keeps only the view from the pair that rowAt returns. The list is passed as a lambda, so
     * callers can supply a lookup that finds the current RecyclerView when it is called rather
     * than one captured earlier.
     */
    private fun row(list: () -> RecyclerView?, what: String, match: (View) -> Boolean): View = rowAt(list, what, match).second

    /**
     * Yields null instead of throwing when the view has no child with that id, so a missing view
     * shows up in assertEquals as a mismatch against null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** A gym with North (capacity 2, 08:00-10:00 by 60 min) and South (capacity 3, 12:00-14:00 by 60 min). */
    private fun gym(northCapacity: Int = 2): Gym = onServer {
        // The nanoTime suffix keeps gym names distinct across tests that share the server, so
        // cards can be matched by name. Branches are added North first and then South, and the
        // tests rely on that order for branches[0] and branches[1].
        gyms.addGym("Gym ${System.nanoTime()}", "Weights and cardio", "gym.png").also {
            // The span 08:00 to 10:00 in 60-minute sessions gives North two slots, 08:00 and
            // 09:00. northCapacity lets the full-slot test make each slot hold one person.
            gyms.addBranch(it, "North", northCapacity, "08:00", "10:00", 60, "northpass")
            gyms.addBranch(it, "South", 3, "12:00", "14:00", 60, "southpass")
        }
    }

    private fun gymDetails(intent: Intent): GymDetailsActivity = launch(GymDetailsActivity::class.java, intent).get()

    /** The details screen as the home row opens it, for a gym read through the app's own gyms call. */
    private fun gymDetails(gym: Gym, user: User) = gymDetails(Intent().putExtra(GymDetailsActivity.GYM_DISPLAYED_KEY,
        DataManager().getAllGyms(user.authorizationKey!!).blockingGet().body!!.single { it.gymInfo.id == gym.id }))

    /** Opens a spinner's list, returns its items and picks the one at index. */
    private fun pick(screen: View, spinner: Int, index: Int): List<String> {
        // The spinner click is expected to show its choices in an alert dialog. All its items are
        // read before one is clicked, so the returned list is the complete set of choices.
        screen.findViewById<View>(spinner).performClick()
        // The !! fails the test here if the click opened no dialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        val items = shadowOf(dialog).items.map { it.toString() }
        shadowOf(dialog).clickOnItem(index)
        return items
    }

    /** The text of the QR code the locked view shows. */
    private fun qr(screen: View): String {
        // Checks first that the QR container is shown, so a decode is only tried on the locked
        // view.
        assertTrue(screen.findViewById<View>(R.id.qrLayout).isShown)
        // The cast requires the ImageView to hold a BitmapDrawable; any other drawable throws
        // ClassCastException.
        val bmp = (screen.findViewById<ImageView>(R.id.ivQrImage).drawable as BitmapDrawable).bitmap
        // getPixels with a stride equal to the width fills the array row by row with one ARGB int
        // per pixel, which is the layout RGBLuminanceSource reads.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // ZXing converts the pixels to luminance, binarizes them with HybridBinarizer and decodes
        // a QR code. decode throws when no code can be read, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    /**
     * Formats each of the account's reservations as branch name plus session time, for example
     * South 12:00, in server list order. An empty list means nothing is booked.
     */
    private fun reservations(who: Account) = onServer { gyms.reservations.filter { it.userId == who.id }.map { "${it.branch.name} ${it.sessionTime}" } }
    /**
     * The date daysAgo days before now as yyyy-MM-dd, in the default time zone. The L suffix keeps
     * the product a Long: day(2) subtracts 172,800,000 ms, giving the day before yesterday.
     */
    private fun day(daysAgo: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))

    /**
     * Follows the home gyms row into the details screen and checks the branch spinner and South's
     * capacity. It then tries South 12:00: a wrong password is refused with nothing stored, and
     * the right one stores one reservation and shows a locked view with a QR code. Pressing the
     * button again cancels the booking.
     */
    @Test
    fun gymFromTheHomeRowIsBookedWithTheBranchPasswordShownLockedWithQrAndCancelled() {
        val (me, _) = signIn()
        val gym = gym()
        val home = nav()
        // the gyms row is looked up again on each try, as the gyms' arrival rebinds it
        val gymsRow = { row({ home.findViewById(R.id.homeRecycler) }, "the gyms row") { it.findViewById<RecyclerView>(R.id.gymsRecycler) != null } }
        // The outer lookup finds the home row that holds gymsRecycler, then the gym's card is
        // found inside it by its unique name and clicked.
        row({ gymsRow().findViewById(R.id.gymsRecycler) }, "the gym's card") { gym.name in texts(it) }.performClick()
        val intent = nextStarted()!!
        assertEquals(GymDetailsActivity::class.java.name, intent.component?.className)

        // Launches the activity with the exact intent the card started, so the screen reads the
        // same extras the app sent.
        val screen = gymDetails(intent).window.decorView
        assertEquals(gym.name, screen.text(R.id.tvGymTitle))
        // Picking index 1 selects South, whose capacity of 3 appears in the max label.
        assertEquals(listOf("North", "South"), pick(screen, R.id.spinnerBranches, 1))
        assertEquals("Max 3 persons", screen.text(R.id.tvBranchMaxAcceptValue))
        // Index 0 is South's 12:00 slot. The 12:00 to 14:00 span gives two slots, 12:00 and 13:00.
        // Its remaining count is loaded afterwards, hence the wait.
        pick(screen, R.id.spinnerTimes, 0)
        idleUntil("the slot's places") { screen.text(R.id.tvRemainingPeople) == "You still have 3 persons left" }

        screen.findViewById<EditText>(R.id.etBranchPass).setText("wrong")
        screen.findViewById<View>(R.id.btnBookTime).performClick()
        idleUntil("the password refused") { "Incorrect Branch Password" in texts(screen) }
        // The wrong password is refused without any reservation reaching the server.
        assertEquals(emptyList<String>(), reservations(me))

        screen.findViewById<EditText>(R.id.etBranchPass).setText("southpass")
        screen.findViewById<View>(R.id.btnBookTime).performClick()
        // The button turning to Cancel place marks the switch to the locked view.
        idleUntil("the locked view") { screen.text(R.id.btnBookTime) == "Cancel place" }
        assertEquals(listOf("South 12:00"), reservations(me))
        // One of South's three places is now taken.
        assertEquals("1 / 3 people at this time", screen.text(R.id.tvPeopleThisTime))
        // The QR text puts gym and branch, the signed-in user's name and the slot in 12-hour form
        // on three lines.
        assertEquals("${gym.name} - South \nTest User\n12:00 PM - 01:00 PM", qr(screen))

        // In the locked view the same button cancels, turning back to Book place and removing the
        // reservation from the server.
        screen.findViewById<View>(R.id.btnBookTime).performClick()
        idleUntil("booking again") { screen.text(R.id.btnBookTime) == "Book place" }
        assertEquals(emptyList<String>(), reservations(me))
    }

    /**
     * North is given capacity 1, and another account already holds its 09:00 slot today. So the
     * 08:00 slot shows one place left, the 09:00 slot shows 1 / 1 with 0 left, and booking 09:00
     * with the right password is refused with nothing stored for this user.
     */
    @Test
    fun slotsComeFromHoursAndSessionLengthAndAFullSlotIsRefused() {
        val (me, user) = signIn()
        // Only the Account of this second sign-in is kept, as the holder of the competing
        // reservation.
        val other = signIn().first
        val gym = gym(northCapacity = 1)
        // day(0) dates the reservation today, the day the screen counts places for.
        onServer { gyms.reservations += Reservation(server.nextId(), other.id, gym.branches[0], "09:00", day(0)) }
        val screen = gymDetails(gym, user).window.decorView
        pick(screen, R.id.spinnerBranches, 0)
        // The 08:00 to 10:00 span in 60-minute sessions gives exactly these two slots, shown in
        // 12-hour form.
        assertEquals(listOf("08:00 AM - 09:00 AM", "09:00 AM - 10:00 AM"), pick(screen, R.id.spinnerTimes, 0))
        idleUntil("a free place") { screen.text(R.id.tvRemainingPeople) == "You still have 1 persons left" }
        pick(screen, R.id.spinnerTimes, 1)
        idleUntil("the full slot") { screen.text(R.id.tvPeopleThisTime) == "1 / 1 people at this time" }
        assertEquals("You still have 0 persons left", screen.text(R.id.tvRemainingPeople))
        screen.findViewById<EditText>(R.id.etBranchPass).setText("northpass")
        screen.findViewById<View>(R.id.btnBookTime).performClick()
        // The refusal is for the full slot, not the password, because northpass is North's
        // password.
        idleUntil("the full slot refused") { "This slot has no empty slots, please choose another slot." in texts(screen) }
        assertEquals(emptyList<String>(), reservations(me))
    }

    /**
     * Gives one user three reservations: South 12:00 today, North 08:00 two days ago, and East
     * 11:00 today at a third gym. The two dated today lock their gyms' screens with matching QR
     * text, while the two-day-old one leaves its gym bookable.
     */
    @Test
    fun aReservationLocksTheGymForTheDayItIsFor() {
        val (me, user) = signIn()
        val today = gym(); val earlier = gym()
        // This third gym has a single branch, East, open 10:00 to 12:00, so 11:00 is its second
        // slot and shows as 11:00 AM - 12:00 PM.
        val morning = onServer { gyms.addGym("Gym ${System.nanoTime()}", "Classes", "gym.png").also { gyms.addBranch(it, "East", 2, "10:00", "12:00", 60, "eastpass") } }
        onServer {
            gyms.reservations += Reservation(server.nextId(), me.id, today.branches[1], "12:00", day(0))
            gyms.reservations += Reservation(server.nextId(), me.id, earlier.branches[0], "08:00", day(2))
            gyms.reservations += Reservation(server.nextId(), me.id, morning.branches[0], "11:00", day(0))
        }
        val locked = gymDetails(today, user).window.decorView
        idleUntil("the locked view") { locked.text(R.id.btnBookTime) == "Cancel place" }
        assertEquals("Your place at ${today.name} is reserved", locked.text(R.id.tvBookInfo))
        assertEquals("${today.name} - South \nTest User\n12:00 PM - 01:00 PM", qr(locked))
        val lateMorning = gymDetails(morning, user).window.decorView
        idleUntil("the late morning place locked") { lateMorning.text(R.id.btnBookTime) == "Cancel place" }
        assertEquals("${morning.name} - East \nTest User\n11:00 AM - 12:00 PM", qr(lateMorning))
        val openScreen = gymDetails(earlier, user)
        val open = openScreen.window.decorView
        // With no lock there is no text change to wait for. The test waits instead until the
        // activity-scoped GymsViewModel holds the reservations, then checks that the screen still
        // offers booking.
        idleUntil("the reservations read") { ViewModelProviders.of(openScreen)[GymsViewModel::class.java].myReservations.value != null }
        assertEquals("Book place", open.text(R.id.btnBookTime))
        assertEquals(false, open.findViewById<View>(R.id.qrLayout).isShown)
    }

    private val plans get() = backend.area<PlansArea>()
    /**
     * JUnit makes a new instance for each test method, so one test's coach email and plan names
     * share a suffix that other tests' data cannot match.
     */
    private val stamp = System.nanoTime()

    /**
     * The email embeds stamp, so each test creates its coach once.
     */
    private fun coach(): Account = onServer { server.addAccount("0", "Plan Coach", "plancoach$stamp@example.com", "secret1") }

    /** A plan of two weeks: Sunday of week 1 holds first, Monday of week 2 holds second ({title, description, video_id} each). */
    private fun plan(owner: Account, name: String, type: String, first: String, second: String): Plan = onServer {
        // The weeks JSON is an array of two week objects, each mapping a day name to an array of
        // items. first and second are spliced in raw, so each must be a JSON object. The type
        // string is passed as given: workouts here use "0" and the nutrition plan uses "1".
        plans.addPlan(owner, name, type, """[{"week":{"Sunday":[$first]}},{"week":{"Monday":[$second]}}]""", "plan.png")
    }
    /**
     * Squat (5 x 5) goes on week 1 Sunday and Deadlift (3 x 5) on week 2 Monday. Only Squat takes
     * videoId, and the empty default gives it no video.
     */
    private fun workout(owner: Account, name: String, videoId: String = "") = plan(owner, name, "0",
        """{"title":"Squat","description":"5 x 5","video_id":"$videoId"}""", """{"title":"Deadlift","description":"3 x 5","video_id":""}""")

    private inline fun <reified F : Fragment> shown(nav: NavigationActivity): View {
        var view: View? = null
        // reified F lets the fragment type be matched at runtime with filterIsInstance. The view
        // is captured inside the wait, so the caller gets the view that was seen shown, and the !!
        // on return holds because the predicate passes only for a non-null view.
        idleUntil("the ${F::class.java.simpleName}") { view = nav.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.view; view?.isShown == true }
        return view!!
    }

    /** Opens day in the week's day list of a details screen and returns its row showing text. */
    private fun dayItem(details: View, week: String, day: String, text: String): View {
        // days re-finds the week row and its daysList on every call, so a rebind after the click
        // leaves no stale reference.
        val days = { row({ details.findViewById(R.id.weeksRecycler) }, week) { it.text(R.id.weekName) == week }.findViewById<RecyclerView>(R.id.daysList) }
        // Clicking the day row toggles it open. The returned row comes from the same daysList and
        // shows text, for example Squat under Sunday.
        row(days, day) { it.text(R.id.dayName) == day }.performClick()
        return row(days, "$day's $text") { text in texts(it) }
    }

    /** The names the free workout list shows, top to bottom. */
    private fun workoutNames(list: RecyclerView) = (1 until list.adapter!!.itemCount).map { i ->
        list.scrollToPosition(i); list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Starts at position 1, so position 0 is never read. Each position is scrolled to and the
        // list is laid out at 1080 by 1920 so its holder exists. Entries are null for rows without
        // an exercise_name view.
        list.findViewHolderForAdapterPosition(i)!!.itemView.text(R.id.exercise_name)
    }

    /**
     * Creates three public plans with net votes of 200, 1 (two up, one down) and -2 (two down),
     * plus a private one. The full list must show the three public plans in that order. A vote up
     * on Low shows -1 at once and reaches the server, and tapping Top opens its program.
     */
    @Test
    fun freeWorkoutsShowTheTopVotedOnHomeAndAllPublicOnesByVotesTakeAVoteAndOpenTheirProgram() {
        val coach = coach()
        val (me, _) = signIn()
        // 200 up votes stored under keys -1 to -200.
        val top = workout(coach, "Top $stamp").also { p -> onServer { p.public = true; (1..200).forEach { p.votes[-it] = true } } }
        val mid = workout(coach, "Mid $stamp").also { p -> onServer { p.public = true; p.votes += mapOf(-1 to true, -2 to true, -3 to false) } }
        val low = workout(coach, "Low $stamp").also { p -> onServer { p.public = true; p.votes += mapOf(-1 to false, -2 to false) } }
        workout(coach, "Private $stamp")
        val nav = nav()
        row({ nav.findViewById(R.id.homeRecycler) }, "the free workout row") { top.name in texts(it) }.findViewById<View>(R.id.btn_show_more_workout).performClick()
        val list = shown<FreeWorkoutFragment>(nav).findViewById<RecyclerView>(R.id.free_workout_recycler_view)
        // The count must exceed 3 because workoutNames skips position 0, so three matches need at
        // least four items. Filtering on stamp ignores other tests' public plans.
        idleUntil("the three public workouts") { (list.adapter?.itemCount ?: 0) > 3 && workoutNames(list).count { it?.endsWith("$stamp") == true } == 3 }
        assertEquals(listOf(top.name, mid.name, low.name), workoutNames(list).filter { it!!.endsWith("$stamp") })

        val lowRow = row({ list }, "the low row") { it.text(R.id.exercise_name) == low.name }
        lowRow.findViewById<View>(R.id.btn_vote_up).performClick()
        // The count moves from -2 to -1 straight after the click, before the server is checked.
        assertEquals("-1", lowRow.text(R.id.votes_number))
        idleUntil("the vote on the server") { onServer { low.votes[me.id] } == true }

        row({ list }, "the top row") { it.text(R.id.exercise_name) == top.name }.findViewById<View>(R.id.exercise_background_image).performClick()
        val details = shown<ProgramDetailsFragment>(nav)
        assertEquals(top.name, details.text(R.id.planTitle))
        assertEquals(View.GONE, dayItem(details, "Week 1", "Sunday", "Squat").findViewById<View>(R.id.free_workout_group).visibility)
    }

    /**
     * Gives twelve public plans the user's own vote in turn: up, none, down. Walking the list down
     * and back up reuses row views, and each row must show the green up or red down icon only for
     * its own vote, with plain icons otherwise.
     */
    @Test
    fun freeWorkoutRowsShowOnlyTheUsersOwnVoteAfterScrolling() {
        val coach = coach()
        val (me, _) = signIn()
        val votes = listOf(true, null, false)
        // i % 3 picks the vote, for example Row 4 gets null and so no entry for this user.
        val rows = (0 until 12).map { i -> workout(coach, "Row $i $stamp").also { p -> onServer { p.public = true; votes[i % 3]?.let { p.votes[me.id] = it } } } to votes[i % 3] }
        val nav = nav()
        row({ nav.findViewById(R.id.homeRecycler) }, "the free workout row") { it.findViewById<View>(R.id.btn_show_more_workout)?.isShown == true }
            .findViewById<View>(R.id.btn_show_more_workout).performClick()
        val list = shown<FreeWorkoutFragment>(nav).findViewById<RecyclerView>(R.id.free_workout_recycler_view)
        // createdFromResId is the resource the drawable came from, so icons are compared by
        // resource id.
        fun icon(row: View, id: Int) = shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId
        // Going down the list and back up rebinds rows that showed other workouts' votes.
        for ((plan, vote) in rows + rows.reversed()) {
            val row = row({ list }, plan.name) { it.text(R.id.exercise_name) == plan.name }
            // The plan name is the assertion message, naming the row that failed.
            assertEquals(plan.name, listOf(if (vote == true) R.drawable.ic_vote_up_green else R.drawable.ic_vote_up, if (vote == false) R.drawable.ic_vote_down_red else R.drawable.ic_vote_down),
                listOf(icon(row, R.id.btn_vote_up), icon(row, R.id.btn_vote_down)))
        }
    }

    /**
     * Makes the user a client of a workout whose Squat carries a stored video's id. The Deadlift
     * row shows its description, and the video icon starts the media viewer with type "2" and the
     * video's link. The check mark records Squat as done for the user, and a note with a weight
     * reaches the server through AddNoteActivity.
     */
    @Test
    fun clientProgramShowsWeeksDaysAndExercisesPlaysAVideoMarksDoneAndSendsANote() {
        val coach = coach()
        val (me, _) = signIn()
        val video = onServer { backend.area<MediaArea>().addVideo(coach, "Squat form", Upload("squat.mp4", ByteArray(8))) }
        val plan = workout(coach, "Strength $stamp", "${video.id}").also { p -> onServer { p.clients += me.id } }
        // Squat is read from the server-side weeks so its id can be compared with the done pairs
        // and the note extras.
        val squat = onServer { plan.weeks[0].getValue("Sunday")[0] }
        val nav = nav()
        nav.openProgramDetailsFragment("${plan.id}", plan.name, "plan.png", "1")
        val details = shown<ProgramDetailsFragment>(nav)
        assertEquals("3 x 5", dayItem(details, "Week 2", "Monday", "Deadlift").text(R.id.exerciseDesc))
        val row = dayItem(details, "Week 1", "Sunday", "Squat")

        row.findViewById<View>(R.id.videoIcon).performClick()
        var media: Intent? = null
        idleUntil("the video screen") { media = nextStarted(); media != null }
        assertEquals(listOf(MediaViewingActivity::class.java.name, "2", onServer { server.link(video.video) }),
            listOf(media!!.component?.className, media!!.getStringExtra("MEDIA_TYPE"), media!!.getStringExtra("MEDIA_URI")))

        row.findViewById<View>(R.id.weightCheckedMark).performClick()
        // done holds (task id, user id) pairs.
        idleUntil("the exercise done on the server") { onServer { (squat.id to me.id) in plans.done } }

        row.findViewById<View>(R.id.addNoteText).performClick()
        var noteIntent: Intent? = null
        idleUntil("the note screen") { noteIntent = nextStarted(); noteIntent != null }
        assertEquals(listOf(AddNoteActivity::class.java.name, "${squat.id}", "Squat", "5 x 5"),
            listOf(noteIntent!!.component?.className) + listOf("ITEM_ID", "ITEM_NAME", "ITEM_DESC").map { noteIntent!!.getStringExtra(it) })
        val note = launch(AddNoteActivity::class.java, noteIntent).get()
        val vm = ViewModelProviders.of(note).get(ProgramDetailsViewModel::class.java)
        // The ViewModel's private user field is read by reflection. Submit is not clicked until
        // that field is set, so the note is sent with the stored user loaded.
        val user = ProgramDetailsViewModel::class.java.getDeclaredField("user").apply { isAccessible = true }
        idleUntil("the stored user") { user.get(vm) != null }
        note.findViewById<EditText>(R.id.noteValue).setText("Felt strong")
        note.findViewById<EditText>(R.id.weightValue).setText("80")
        note.findViewById<View>(R.id.noteSubmit).performClick()
        idleUntil("the note screen closed") { note.isFinishing }
        assertTrue(onServer { plans.notes.any { it.taskId == squat.id && it.userId == me.id && it.text == "Felt strong" && it.weight == "80" } })
    }

    /**
     * Creates a nutrition plan with one meal on week 1 Sunday and a two-line meal on week 2
     * Monday. Each open day lists meal 1, the name and the amount. Clicking an open day folds it,
     * and clicking it again reopens it.
     */
    @Test
    fun clientNutritionPlanShowsWeeksDaysAndMeals() {
        val coach = coach()
        val (me, _) = signIn()
        val plan = plan(coach, "Diet $stamp", "1", """{"title":"Eggs","description":"2 large","video_id":""}""",
            """{"title":"Oats\nMilk","description":"50 g\n200 ml","video_id":""}""").also { p -> onServer { p.clients += me.id } }
        val nav = nav()
        nav.openNutritionDetailsFragment("${plan.id}", plan.name, "plan.png", "1")
        val details = shown<NutritionDetailsFragment>(nav)
        assertEquals(plan.name, details.text(R.id.planTitle))
        assertEquals(listOf("meal 1", "Eggs", "2 large"), texts(dayItem(details, "Week 1", "Sunday", "meal 1")))
        // Asking for Sunday's own row clicks Sunday a second time, which folds it, and returns the
        // day row.
        val sunday = dayItem(details, "Week 1", "Sunday", "Sunday")
        val days = sunday.parent as RecyclerView
        // The wait also covers the fold animation, so the next click is not made mid-animation.
        idleUntil("Sunday folded") { "meal 1" !in texts(days) && !days.isAnimating }
        sunday.performClick()
        assertEquals(listOf("meal 1", "Eggs", "2 large"), texts(row({ days }, "Sunday's meal shown again") { "meal 1" in texts(it) }))
        // Newlines inside the JSON strings stay in the shown texts.
        assertEquals(listOf("meal 1", "Oats\nMilk", "50 g\n200 ml"), texts(dayItem(details, "Week 2", "Monday", "meal 1")))
    }

    /**
     * Typing a food name lists matches with their facts. After the activity is paused, stopped,
     * restarted and resumed, typing still searches.
     */
    @Test
    fun nutritionFactsSearchShowsTheFoundFoodsWithTheirFacts() {
        // The controller is kept so the lifecycle can be driven later in the test.
        val screen = launch(NutritionFactsActivity::class.java)
        val facts = screen.get()
        facts.findViewById<EditText>(R.id.factsSearchField).setText("Chicken breast")
        val food = row({ facts.findViewById(R.id.factsList) }, "the found food") { "Chicken breast, grilled" in texts(it) }
        // take(6) limits the check to the name, the serving and the first two facts.
        assertEquals(listOf("Chicken breast, grilled", "100 g", "Calories", "165 kcal", "Protein", "31 g"), texts(food).take(6))
        // Left and come back to, the screen still searches what is typed.
        screen.pause().stop().restart().start().resume()
        facts.findViewById<EditText>(R.id.factsSearchField).setText("Banana")
        row({ facts.findViewById(R.id.factsList) }, "the food found after returning") { "Banana" in texts(it) }
    }
}
