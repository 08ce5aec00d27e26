/*
 * Runs the payment screen's background requests and exposes their results as LiveData. On creation
 * it builds a DataManager and loads the stored user from the local database asynchronously, and
 * each request needs that user's security and authorization keys. doPayment,
 * sendBookingNotification and addPromoCode each run a DataManager call on the io scheduler,
 * deliver on the main thread, and write the outcome to their own LiveData or to errorMessage. All
 * subscriptions go into one CompositeDisposable that onCleared disposes.
 */
package com.draravio.ftnshub.feature.expert.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.User
import com.draravio.ftnshub.data.local.user.UserDao
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.PaymentBundle
import com.draravio.ftnshub.data.models.PaymentResponseBody
import com.draravio.ftnshub.data.models.PromoCode
import com.draravio.ftnshub.data.remote.payment.DoPaymentRequestBody
import com.draravio.ftnshub.utils.getErrorMessageRetrofit
import com.draravio.ftnshub.utils.log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Whatever is passed as dataManager is replaced in init, so the instance always uses a freshly
 * built DataManager.
 */
class PaymentViewModel(private var dataManager: DataManager? = null) : ViewModel() {

    /**
     * Collects every subscription made here so onCleared can stop those still running.
     */
    private val disposables by lazy { CompositeDisposable() }
    /**
     * Filled only when the database query succeeds; until then each request method returns early.
     */
    private lateinit var user: User
    /**
     * The DAO is fetched on first use, which is the getUserFromDatabase call made from init.
     */
    private val userDatabase: UserDao by lazy { UserDatabase.getUserDatabase().userDao() }

    // Payment Body response
    private val _paymentBody = MutableLiveData<PaymentResponseBody>()
    val paymentBody: LiveData<PaymentResponseBody> = _paymentBody

    // Booking Notification
    private val _bookingNotification = MutableLiveData<Boolean>()
    /**
     * Becomes true when the server call completes, false when it fails or when no user is loaded.
     */
    val bookingNotification: LiveData<Boolean> = _bookingNotification

    // Promo Code
    private val _promoCodeBody = MutableLiveData<PromoCode>()
    val promoCodeBody: LiveData<PromoCode> = _promoCodeBody

    // Error message
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    /**
     * Runs after the property initializers above, so disposables and the LiveData fields already
     * exist here.
     */
    init {
        dataManager = DataManager()
        getUserFromDatabase()
    }

    /** True, with an error reported, while user is not loaded. */
    private fun userMissing() = (!::user.isInitialized).also {
        // also passes the boolean through unchanged, so callers can write "if (userMissing())
        // return" and still have an error message published.
        if (it) _errorMessage.value = App.application.getString(R.string.error_unspecified)
    }

    fun doPayment(bundle: PaymentBundle) {
        if (userMissing()) return
        // The booking id is sent empty here, and the keys' !! throws if the stored user lacks
        // either key.
        val requestBody = DoPaymentRequestBody(
            securityKey = user.securityKey!!,
            authKey = user.authorizationKey!!,
            user2Id = bundle.user2id,
            planType = bundle.plan_type,
            weekType = bundle.week_type,
            amountCents = bundle.paymentPrice.toDouble(),
            bookingId = ""
        )
        // The request runs on the io thread and results are observed on the main thread, which
        // allows setValue in the callbacks.
        disposables.add(
            dataManager!!.doPayment(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _errorMessage.value = getErrorMessageRetrofit(it)
                        log(this,"failed to get payment token")
                    },
                    onSuccess = {
                        _paymentBody.value = it
                    }
                )
        )
    }

    fun sendBookingNotification(bookingId: String, user2Id: String, planType: String, weekType: String) {
        // Unlike the other requests, a missing user here reports false on bookingNotification, the
        // field the activity observes, instead of setting errorMessage.
        if (!::user.isInitialized) {
            _bookingNotification.value = false
            return
        }
        // This call yields no value, so success is signalled through onComplete rather than
        // onSuccess.
        disposables.add(
            dataManager!!.sendBookingNotification(
                user.securityKey!!,
                user.authorizationKey!!,
                bookingId,
                user2Id,
                planType,
                weekType
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _bookingNotification.value = false
                        log(this,"Failed to send booking notification")
                    },
                    onComplete = {
                        _bookingNotification.value = true
                    }
                )
        )
    }

    fun addPromoCode(expertId: String, promoCode: String) {
        if (userMissing()) return
        disposables.add(
            dataManager!!.addPromoCode(
                user.securityKey!!,
                user.authorizationKey!!,
                expertId,
                promoCode
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        _errorMessage.postValue(getErrorMessageRetrofit(it))
                    },
                    onSuccess = {
                        _promoCodeBody.postValue(it.promoCode)
                    }
                )
        )
    }

    /**
     * The user arrives later on the main thread, so a request made right after construction can
     * find user unset and be turned away.
     */
    private fun getUserFromDatabase() {
        disposables.add(
            userDatabase.getUser().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        log(this, "User Not Found in Database")
                    },
                    onSuccess = {
                        user = it
                    }
                )
        )
    }

    override fun onCleared() {
        // Disposing cancels pending requests, so their callbacks stop writing LiveData once the
        // owner is finished.
        disposables.dispose()
        super.onCleared()
    }
}
