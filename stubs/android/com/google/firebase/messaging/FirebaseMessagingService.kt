// Stand-in for Firebase Cloud Messaging's service (not served by the registries): Firebase calls these
// two callbacks; here a test or the host calls them as Firebase would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
