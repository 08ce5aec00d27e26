/*
 * Connects Firebase Cloud Messaging to the app: a refreshed device token is sent to the backend
 * along with the stored user's authorization key, and each incoming message becomes a system
 * notification. For a message, the title and body are taken from the notification payload when
 * there is one, and otherwise from the data map. An intent to SplashActivity carries them as
 * extras, the default channel is created if needed, and the notification is posted. Every
 * notification uses the same id, so a new one replaces the one before it.
 */
package com.draravio.ftnshub.subfeatures.notifications

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.draravio.ftnshub.App
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.local.user.UserDatabase
import com.draravio.ftnshub.data.models.NotificationCustomModel
import com.draravio.ftnshub.data.remote.login.LoginService
import com.draravio.ftnshub.feature.splash.SplashActivity
import com.draravio.ftnshub.utils.isNormalString
import com.draravio.ftnshub.utils.log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class FtnsHubFirbaseMessagingService: FirebaseMessagingService() {

    private val DEFAULT_CHANNEL_ID = "default_channel"
    private val DEFAULT_CHANNEL_NAME = "Default"

    /**
     * Firebase calls this when a token is issued or rotated; a null token is still forwarded and
     * becomes an empty string in the request.
     */
    override fun onNewToken(newToken: String?) {
        super.onNewToken(newToken)

        Log.d("TOKEN", "New token received")
        sendNewTokenToServer(newToken)
    }

    @SuppressLint("CheckResult")
    private fun sendNewTokenToServer(newToken: String?) {
        // Looks up the stored user on the io scheduler; if the lookup errors, the token is only
        // logged as unsent; on success the send uses the user's authorizationKey, or an empty
        // string when it is null, and a network failure is also only logged.
        UserDatabase.getUserDatabase()
                .userDao()
                .getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            log(this, "User Not Found in Database")
                        },
                        onSuccess = {

                            LoginService().sendFCMTokenToServer(it?.authorizationKey?:"", newToken?:"")
                                    .subscribeOn(Schedulers.io())
                                    .subscribeBy(onError = { log(this, "Failed to send the token") })

                        }
                )
    }

    /**
     * A null message is dropped without a notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        Log.d("ISASSSS", "Title: ${remoteMessage?.data?.get("title")}")
        Log.d("ISASSSS", "Body: ${remoteMessage?.data?.get("body")}")

        remoteMessage?.let {
            makeNotification(remoteMessage)
        }
    }

    private fun makeNotification(message: RemoteMessage?) {
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        createNotificationChannel(notificationManager)

        // The notification payload wins even when its title is null: a message with a notification
        // block but no title gives "" although the data map may hold "title", while a data-only
        // message {title: "Hi"} gives "Hi".
        val title = if (message?.notification != null)
            message.notification?.title ?: ""
        else
            if (message?.data != null)
                message.data?.get(NOTIFICATION_EXTRA_TITLE_KEY) ?: ""
            else ""

        val body = if (message?.notification != null) {
            message.notification?.body ?: ""
        } else {
            if (message?.data != null)
                message.data?.get(NOTIFICATION_EXTRA_BODY_KEY) ?: ""
            else ""
        }
        val intent = Intent(App.application.applicationContext, SplashActivity::class.java)
        // Extras are attached only when the body passes isNormalString; otherwise the splash
        // screen opens with no notification extras.
        if (body.isNormalString())
        {
            intent.putExtra(NOTIFICATION_EXTRA_KEY, NotificationCustomModel(title, body))
            intent.putExtra(NOTIFICATION_EXTRA_VALUE, title)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Every PendingIntent shares request code 0, so a unique action keeps each intent
        // distinct. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
        // pending notification.
        intent.action = "${System.currentTimeMillis()}"
        val pendingIntent = PendingIntent.getActivity(App.application.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification =
                NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.mipmap.ic_ftns_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build()

        // The fixed id 1 means only the latest message stays visible.
        notificationManager.notify(1, notification)
    }

    /**
     * Channels exist only on Android O and later, and the channel is created only if none exists
     * yet under DEFAULT_CHANNEL_ID. On older versions nothing happens and the builder's channel id
     * has no effect.
     */
    private fun createNotificationChannel(notificationManager: NotificationManager){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID)
            if(mChannel==null)
            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            DEFAULT_CHANNEL_ID,
                            DEFAULT_CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_DEFAULT
                            // Change the importance type based on what style you would like your notifications to have or alternatively
                            // add this as a parameter passed into this function
                    )
            )
        }
    }

    /**
     * EXTRA_KEY carries a NotificationCustomModel and EXTRA_VALUE carries the title. The TITLE and
     * BODY keys name the fields read from the data payload.
     */
    companion object {

        const val NOTIFICATION_EXTRA_KEY = "FROM_NOTIFICATION_KEY"
        const val NOTIFICATION_EXTRA_TITLE_KEY = "title"
        const val NOTIFICATION_EXTRA_BODY_KEY = "body"
        const val NOTIFICATION_EXTRA_VALUE = "FROM_NOTIFICATION_VALUE"

    }
}
