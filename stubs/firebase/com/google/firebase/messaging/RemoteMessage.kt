// Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging): a data payload and an optional notification.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
