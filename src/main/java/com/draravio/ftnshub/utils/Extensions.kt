/*
 * Collects top-level Android helpers: Glide image loading, keyboard show and hide, view visibility
 * and measurement, text spans, dialogs, date conversion and translation of Retrofit errors into
 * user-facing text. Most helpers stand alone. Each @JvmName function forwards to the extension of
 * the same purpose, so callers can pass the receiver as an ordinary argument. The error path is
 * the only one with wider effects: getErrorMessageRetrofit reads the server's error body and maps
 * known fragments to string resources from App.application. On an authorization failure it calls
 * redirectToLogin, which clears SharedPref and the user database before opening LoginActivity.
 */
package com.draravio.ftnshub.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.AddProgramWeek
import com.draravio.ftnshub.data.models.DayModal
import com.draravio.ftnshub.data.sharedpref.SharedPref
import com.draravio.ftnshub.feature.login.LoginActivity
import com.draravio.ftnshub.utils.crossfadeAnimation.CrossFadeFactory
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlin.math.pow

import org.json.JSONObject

import retrofit2.HttpException

import syrotra.util.GlideApp

/**
 * Loads url into this ImageView through Glide. action runs only when the load fails; a successful
 * load needs no callback.
 */
fun ImageView.loadImageFromUrl(
    url: String?,
    action: (() -> Unit)? = null,
    placeHolder: Int? = null,
    isFromCache: Boolean = true,
    withTransition: Boolean = true
) {
    // By default the image may be served from the memory cache or the disk cache. The placeholder
    // falls back to R.drawable.placeholder_image when none is given.
    var requestOptions = RequestOptions()
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .placeholder(placeHolder ?: R.drawable.placeholder_image)

    // With isFromCache false, both caches are bypassed, so every call fetches the image again from
    // its source.
    if (!isFromCache)
        requestOptions = requestOptions
            .diskCacheStrategy(
                DiskCacheStrategy.NONE
            ).skipMemoryCache(true)

    // A null url starts no request at all, so the view keeps whatever it already shows and no
    // placeholder is applied.
    url?.let {
        // The request is built from the application context, so Glide ties it to the application
        // lifecycle rather than to the screen hosting the view.
        GlideApp.with(App.application.baseContext).asDrawable()
            .apply(requestOptions).load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    action?.invoke()
                    // Returning false lets Glide go on with its normal failure handling for the
                    // target after action has run.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean

                ): Boolean {
                    // Returning false lets Glide hand the drawable to the target and run the
                    // transition as usual.
                    return false
                }

            })
            .transition(
                if (withTransition)
                    DrawableTransitionOptions
                        .with(CrossFadeFactory())
                else
                    DrawableTransitionOptions()
            ).into(this)
    }
}

/**
 * Uses the decor view's window token, so the keyboard is hidden even when no view currently has
 * focus.
 */
fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

/**
 * A value without "http" anywhere in it is treated as a file name under the users upload path of
 * the uploads address (setting ftnshub.uploads.url).
 * Full URLs pass through unchanged.
 */
fun String.makeImageUrl(): String {
    // The check is a plain substring test, so "https" addresses also pass through. When the system
    // property is unset, the literal default address is used.
    return if (!this.contains("http")) "${System.getProperty("ftnshub.uploads.url", "http://203.0.113.10")}//app//uploads//users//$this" else this
}

/**
 * Same rule as makeImageUrl, but the file name is placed under the images folder instead of users.
 */
fun String.makeGenericImageUrl(): String {
    return if (!this.contains("http")) "${System.getProperty("ftnshub.uploads.url", "http://203.0.113.10")}//app//uploads//images//$this" else this
}

@JvmName("genericImageUrlOf")
fun makeGenericImageUrl(url: String) = url.makeGenericImageUrl()


/**
 * Runs f once, on the first global layout pass in which the view has a non-zero width and height.
 * Passes with zero size keep the listener registered.
 */
fun <T : View> T.afterMeasured(f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                // The listener removes itself before calling f, so layout changes made inside f do
                // not trigger f again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

/**
 * Records the current length, lets action append text, then applies every span to exactly the
 * appended range. For example, with length 5 and action appending "abc", the spans cover 5 to 8.
 * If nothing is appended, the spans are zero-length.
 */
inline fun SpannableStringBuilder.withSpan(
    vararg spans: Any,
    action: SpannableStringBuilder.() -> Unit
): SpannableStringBuilder {
    val spanStart = length
    action()
    spans.forEach {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from taking on these
        // spans.
        setSpan(it, spanStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

@ColorInt
fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)

/**
 * Returns null when the fragment has no context, for example after it has been detached.
 */
@ColorInt
fun Fragment.getColorCompat(@ColorRes color: Int) = context?.getColorCompat(color)

fun Context.getDrawableCompat(@DrawableRes drawableResId: Int) =
    ContextCompat.getDrawable(this, drawableResId)

/**
 * The !! throws NullPointerException when the fragment has no context or the drawable lookup
 * yields null.
 */
fun Fragment.getDrawableCompat(@DrawableRes drawableResId: Int) =
    context?.getDrawableCompat(drawableResId)!!

fun View.getString(@StringRes stringResId: Int) = this.resources.getString(stringResId)

fun View.showKeyboard() {
    val ims = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Focus is requested first, because the input method shows the keyboard for the focused view.
    this.requestFocus()
    ims.showSoftInput(this, 0)
}

/**
 * Hides the keyboard using the focused view's window token. It does nothing when no view in the
 * activity has focus.
 */
fun Activity.hideSoftKeyboard() {
    if (this.currentFocus != null) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager
            .hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
    }
}

fun Fragment.hideSoftKeyboard() {
    activity?.hideSoftKeyboard()
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Pads single-digit values for clock display: 7 becomes "07", while 12 stays "12".
 */
fun Int.twoDigitTime() = if (this < 10) "0$this" else this.toString()

fun Context.getLayoutInflater() = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

fun View.getLayoutInflater() = context.getLayoutInflater()

fun Editable.replaceAll(newValue: String) {
    this.replace(0, length, newValue)
}

/**
 * Filters are cleared while writing, so input filters such as a length limit cannot alter
 * newValue. They are restored afterwards.
 */
fun Editable.replaceAllIgnoreFilters(newValue: String) {
    val filters = this.filters
    this.filters = emptyArray()
    replaceAll(newValue)
    this.filters = filters
}

/**
 * Converts a digit character to its number, so '7' gives 7. Any character that is not a digit
 * throws IllegalArgumentException.
 */
fun Char.decimalValue(): Int {
    if (!isDigit())
        throw IllegalArgumentException("Out of range")
    return this - '0'
}

/**
 * True when the string holds only ASCII letters, digits, spaces, '!', '?' and '.'. For example,
 * "Hi there!" is true and "a,b" is false. An empty string is true.
 */
fun String.isNormalString(): Boolean {
    val pattern = Pattern.compile("[^A-Za-z0-9 !?.]")
    val matcher = pattern.matcher(this)
    return !matcher.find()
}

fun String.dateInFormat(format: String): String? {
    var date: String? = null
    try {
        // The receiver is read as seconds since the epoch. "60" becomes 60000 ms, which is
        // formatted in the device's default time zone.
        val milliseconds = this.toLong() * 1000
        val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        val netDate = Date(milliseconds)
        date = simpleDateFormat.format(netDate)
        return date
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return date
}

@JvmName("dateOf")
fun dateInFormat(seconds: String, format: String) = seconds.dateInFormat(format)

fun String.toDate(format: String): Date {
    // Locale.US keeps month and day names parsed the same on every device. Text that does not
    // match the format throws ParseException.
    val sdf = SimpleDateFormat(format, Locale.US)
    return sdf.parse(this)
}

/**
 * Builds a ClickableSpan that calls action with the clicked widget.
 */
fun getClickableSpan(@ColorInt color: Int, action: (view: View) -> Unit) =
    object : ClickableSpan() {
        override fun onClick(widget: View) {
            action(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            // The default link styling is applied first, then only its colour is replaced with
            // color.
            super.updateDrawState(ds)
            ds.color = color
        }
    }

fun Fragment.NOT_IMPL(message: String = "This action is not implemented yet!") {
    TOAST(message)
}

/**
 * Shows a toast using the fragment's current context.
 */
fun Fragment.TOAST(message: String, duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(context, message, duration).show()

fun Fragment.TOAST(
    @StringRes messageResId: Int,
    duration: Int = Toast.LENGTH_SHORT
) = Toast.makeText(context, messageResId, duration).show()

/**
 * Shows the snackbar and also returns it, so callers can keep a reference to it.
 */
fun View.displaySnakbar(message: String, duration: Int = Snackbar.LENGTH_SHORT) =
    Snackbar.make(this, message, duration)
        .also { it.show() }

fun View.displaySnakbar(messageResId: Int, duration: Int = Snackbar.LENGTH_SHORT) =
    Snackbar.make(this, messageResId, duration)
        .also { it.show() }

/**
 * Fills a two-element array with x and y and wraps them in a Point.
 */
fun View.locationOnScreen() = IntArray(2).let {
    getLocationOnScreen(it)
    Point(it[0], it[1])
}

fun View.locationInWindow() = IntArray(2).let {
    getLocationInWindow(it)
    Point(it[0], it[1])
}

/**
 * Computes in Double and narrows back to Float, so 2f pow 3f gives 8f.
 */
@Suppress("NOTHING_TO_INLINE")
inline infix fun Float.pow(b: Float) = this.toDouble().pow(b.toDouble()).toFloat()

fun View.gone() {
    // Visibility is written only when it would change.
    if (!isGone) {
        visibility = View.GONE
    }
}

fun View.visible() {
    if (!isVisible) {
        visibility = View.VISIBLE
    }
}

@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

fun View.invisible() {
    if (!isInvisible) {
        visibility = View.INVISIBLE
    }
}

/**
 * true maps to VISIBLE; false maps to valueForFalse, which is GONE unless INVISIBLE is passed.
 */
fun Boolean.toViewVisibility(valueForFalse: Int = View.GONE) = if (this) View.VISIBLE else valueForFalse

/**
 * Return WindowManager instance
 */
fun Context.getWindowManager() =
    getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * Calculate device pixel size
 */
fun Context.getDisplaySize() =
    Point().also { getWindowManager().defaultDisplay.getSize(it) }

/**
 * Calculate device pixel size
 */
fun View.getDisplaySize() = context.getDisplaySize()

fun SnapHelper.snapToPosition(recyclerView: RecyclerView, position: Int) {
    // Only a view holder that is currently laid out is found. For an off-screen position, itemView
    // is null and no scroll happens.
    val itemView = recyclerView.findViewHolderForAdapterPosition(position)?.itemView
    val snapDistance = itemView?.let {
        this.calculateDistanceToFinalSnap(recyclerView.layoutManager as RecyclerView.LayoutManager, it)
    }
    if (snapDistance != null) {
        // The snap distance is an [x, y] pair of pixels, applied as one smooth scroll.
        recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1])
    }
}

fun Activity.isKeyboardVisible(): Boolean {
    val r = Rect()
    window.decorView.getWindowVisibleDisplayFrame(r)
    // Compares the display height with the bottom of the visible window frame. With a height of
    // 2000 and a frame bottom of 1200, the difference is 800. Any non-zero difference counts as
    // the keyboard being shown.
    val heightDiff = getDisplaySize().y - r.bottom
    return heightDiff != 0
}

fun Fragment.getViewTreeObserver(): ViewTreeObserver? {
    return activity?.window?.decorView?.viewTreeObserver
}

fun View.setWidth(value: Int) {
    // Layout params are reassigned, which makes the view request a new layout. A view without
    // params is left unchanged.
    val params = layoutParams
    if (params != null) {
        params.width = value
        layoutParams = params
    }
}

/**
 * Calculate device display width
 */
fun Context.displayWidth() = getDisplaySize().x

fun Context.decodeBitmap(@DrawableRes resId: Int): Bitmap? = BitmapFactory.decodeResource(resources, resId)

/**
 * Turns a throwable into text for the user. HTTP errors are read from the server's JSON body; all
 * other throwables use their own message.
 */
fun Throwable.getErrorMessageRetrofit(): String {
    return if (this is HttpException) {
        //Get Error Message from Server...
        val body = (this).response().errorBody()
        val error = body?.string()

        val msg = try {
            // Takes the "message" field of the error body. Anything that is not JSON, or that
            // lacks this field, yields an empty string.
            JSONObject(error).getString("message")
        } catch (exception: Exception) {
            exception.printStackTrace()
            ""
        }

        when {
            // The authorization check comes first, so an invalid key always logs the user out,
            // whatever else the message contains.
            msg.contains("Invalid authorization_key") -> redirectToLogin()
            // A message containing this address literal is shown as the no-internet text.
            msg.contains("203.0.113.10") -> App.application.getString(R.string.no_internet_connection)

            // Technical parser and database fragments, as well as an empty message, collapse to
            // the generic error text.
            msg.contains("BEGIN_OBJECT") -> App.application.getString(R.string.error_unspecified)
            msg.contains("SQL") -> App.application.getString(R.string.error_unspecified)
            msg.contains("Expected") -> App.application.getString(R.string.error_unspecified)
            msg.isEmpty() -> App.application.getString(R.string.error_unspecified)
            else -> msg
        }
    } else {
        //Get Response Message...
        val errorMessage = this.message
        // Applies the same mapping to non-HTTP throwables, without the logout branch. A null
        // message becomes the generic error text.
        return when {
            errorMessage?.contains("BEGIN_OBJECT") == true -> App.application.getString(R.string.error_unspecified)
            errorMessage?.contains("203.0.113.10") == true -> App.application.getString(R.string.no_internet_connection)

            errorMessage?.contains("SQL") == true -> App.application.getString(R.string.error_unspecified)
            errorMessage?.contains("Expected") == true -> App.application.getString(R.string.error_unspecified)
            else -> errorMessage ?: App.application.getString(R.string.error_unspecified)
        }
    }
}

@JvmName("errorMessageOf")
fun getErrorMessageRetrofit(throwable: Throwable) = throwable.getErrorMessageRetrofit()

/**
 * Clears SharedPref synchronously, then deletes every user table on the io scheduler.
 * LoginActivity starts only once the deletion completes, and not at all if it fails. The
 * auth-token error string is returned at once, before the deletion finishes.
 */
private fun redirectToLogin(): String {
    //Erase all previous data and redirect to the login screen
    SharedPref.logoutAllPlatforms()
    val userDatabase = UserDatabase.userDatabase
    Thread {
        userDatabase
            .userDao()
            .deleteAllTable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.e("Deleting Tag", "Failed to delete user from database") },
                onComplete = {
                    val intent = Intent(App.application.applicationContext, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    App.application.applicationContext.startActivity(intent)
                }
            )
    }.start()
    // FLAG_ACTIVITY_NEW_TASK is needed in the block above because the activity is started from the
    // application context, not from an Activity.
    return App.application.getString(R.string.error_auth_token)
}

/**
 * Ignores the receiver's content and always returns the generic error string.
 */
fun String.emptyErrorMsg() = App.application.getString(R.string.error_unspecified)

@JvmName("emptyErrorMsgOf")
fun emptyErrorMsg(message: String) = message.emptyErrorMsg()

inline fun <T : Any> T.log(message: String) {
    // The log tag is the simple class name of the receiver.
    val tag = javaClass.simpleName
    Log.d(tag, message)
}

@JvmName("logFor")
fun log(caller: Any, message: String) = caller.log(message)

/**
 * Lists the week's days in order from Sunday to Saturday, skipping days that are null. For
 * example, with only monday and friday set, the list is Monday, Friday. A null week gives an empty
 * list.
 */
fun AddProgramWeek.weekToDaysMapper() : MutableList<DayModal>{

    val list = mutableListOf<DayModal>()
    this.week?.sunday?.let { list.add(DayModal("Sunday" , it)) }
    this.week?.monday?.let { list.add(DayModal("Monday" , it)) }
    this.week?.tuesday?.let { list.add(DayModal("Tuesday" , it)) }
    this.week?.wednesday?.let { list.add(DayModal("Wednesday" , it)) }
    this.week?.thursday?.let { list.add(DayModal("Thursday" , it)) }
    this.week?.friday?.let { list.add(DayModal("Friday" , it)) }
    this.week?.saturday?.let { list.add(DayModal("Saturday" , it)) }

    return list
}

@JvmName("daysOf")
fun weekToDaysMapper(week: AddProgramWeek) = week.weekToDaysMapper()

fun Context.showCustomDialog(
    title: String,
    message: String? = null,
    positiveButtonTitle: String? = null,
    positiveAction: () -> Unit = {},
    negativeButtonTitle: String? = null,
    negativeAction: () -> Unit = {},
    neutralButtonTitle : String? = null,
    neutralAction : () -> Unit = {},

) {
    // The dialog cannot be dismissed with back or an outside tap, so one of the buttons must close
    // it. Buttons given a null title are not shown.
    AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(title)
        .apply {

            setMessage(message)
            setPositiveButton(positiveButtonTitle) { _, _ ->
                positiveAction()
            }
            setNegativeButton(negativeButtonTitle) { dialog, _ ->
                negativeAction()
                // The negative button cancels the dialog explicitly after running negativeAction.
                dialog.cancel()
            }

            setNeutralButton(neutralButtonTitle){ _, _ ->
                neutralAction()
            }
        }.show()
}

/**
 * Adds minutes in the default time zone, carrying into hours and days, so 10:50 plus 15 gives
 * 11:05. A negative value subtracts.
 */
fun Date.addMinutesToDate(minutes: Int): Date {
    val cal: Calendar = Calendar.getInstance()
    cal.time = this
    cal.add(Calendar.MINUTE, minutes)
    return cal.time
}

fun Date.removeTwelveHoursFromDate(): Date {
    val cal: Calendar = Calendar.getInstance()
    cal.time = this
    // Shifts the date back by exactly twelve hours, so 14:00 becomes 02:00 on the same day.
    cal.add(Calendar.HOUR, -12)
    return cal.time
}
