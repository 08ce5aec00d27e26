/*
 * Loads a user's reviews from the server and exposes them, a loading flag and an empty-result flag
 * as LiveData for a screen to observe. On creation it reads the stored user from the local
 * database, and when that succeeds it chooses an auth key and fetches all reviews. Both requests
 * run on the io scheduler and deliver their results on the main thread, where the LiveData values
 * are set. Every subscription goes into one CompositeDisposable, which is disposed when the view
 * model is cleared.
 */
package com.draravio.ftnshub.feature.expert.allReviews

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draravio.ftnshub.data.DataManager
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.Review
import com.draravio.ftnshub.data.models.ReviewUser
import com.draravio.ftnshub.utils.log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AllReviewsViewModel(
    private var dataManager: DataManager? = null,
    private val authKey:String?=null
) : ViewModel() {

    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    private val userDatabase by lazy { UserDatabase.getUserDatabase().userDao() }

    private val _reviews = MutableLiveData<List<Review>>()
    val reviews: LiveData<List<Review>> = _reviews

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _noReviewsMessage = MutableLiveData<Boolean>()
    val noReviewsMessage:LiveData<Boolean> = _noReviewsMessage

    init {
        // Any dataManager passed to the constructor is replaced here, before getReviews first uses
        // it.
        dataManager = DataManager()
        getUserFromDatabase()
    }

    private fun getReviews(authKey: String) {
        // Loading stays true until one of the two callbacks below clears it.
        _loading.value = true
        // On error only the no-reviews flag is raised and the reviews list keeps its last value;
        // on success an empty body, such as zero items, still sets the flag to true.
        disposables.add(
                dataManager!!.getAllReviews(
                    authKey,
                    "AlialaApp"
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            _loading.value = false
                            _noReviewsMessage.value  = true
                            log("failed to get all reviews")
                        },
                        onSuccess = { response ->
                            _loading.value = false
                            _noReviewsMessage.value = response.body.isNullOrEmpty()
                            _reviews.value = response.body
                        }
                    ))
    }

    private fun getUserFromDatabase(){
        disposables.add(
                userDatabase.getUser()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { log("User Not Found in Database") },
                        onSuccess = { response ->
                            if (authKey!=null){
                                // A null authKey falls back to the stored user's key, "-1" skips
                                // the request so loading is never set, and any other value,
                                // including an empty string, is sent as is.
                                if (authKey!="-1"){
                                    getReviews(authKey)
                                }
                            }
                            else{
                                getReviews(response.authorizationKey!!)
                            }
                        }))
    }

    private fun makeFakeReviews(): List<Review> {
        val samplReview = Review(
            id = null, userId = null, user2Id = null, status = null, created = null, modified = null,
            user = ReviewUser(
                fullName = "Sample User",
                id = null, image = null
            ),
            review = "This is a test review, Nice coach with excellent knowledge",
            rating = "4"
        )
        val sampleReviews = mutableListOf<Review>()
        // The range 0..9 is inclusive, so ten entries are added, all pointing at the same Review
        // instance.
        for (i in 0..9) sampleReviews.add(samplReview)
        return sampleReviews
    }

    override fun onCleared() {
        // Disposing drops pending callbacks so they cannot set LiveData after the view model is
        // cleared.
        disposables.dispose()
        super.onCleared()
    }


}
