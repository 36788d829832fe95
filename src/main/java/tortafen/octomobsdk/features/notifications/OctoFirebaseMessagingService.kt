/*
 * Receives Firebase Cloud Messaging callbacks. Every incoming message is logged. A system
 * notification is posted only when the notification part has both a body and a title, and tapping
 * it opens the activity class held by TortaFen. When Firebase refreshes the token, the service
 * asks the TortaFen instance to update its push token.
 */
package tortafen.octomobsdk.features.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.updatePushToken

class OctoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(
            TAG,
            "From: ${remoteMessage.from}"
        )

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(
                TAG, "Message data payload: ${remoteMessage.data}"
            )
        }

        // Data-only messages are only logged. A notification payload missing its body or its title
        // is also dropped without showing anything.
        remoteMessage.notification?.let { notificationRM ->
            Log.d(TAG, "Message Notification Body: ${notificationRM.body}")
            val bodyRM = notificationRM.body
            bodyRM?.let {
                val title = notificationRM.title
                title?.let {
                    // Tapping opens the activity class held by TortaFen. CLEAR_TOP reuses an
                    // existing instance and drops any activities above it.
                    val intent = Intent(this, TortaFen.instance.activity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // The pending intent uses request code 0 and FLAG_ONE_SHOT, so it can launch
                    // the activity once.
                    val pendingIntent = PendingIntent.getActivity(
                        this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT
                    )
                    // The builder and the channel created below share this id, so on Oreo and
                    // later the notification is posted to that channel.
                    val channelId = getString(R.string.default_notification_channel_id)
                    val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                    // The small icon is the launcher icon of the application owning TortaFen's
                    // activity.
                    val pushNotificationBuilder = NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(
                            TortaFen.instance.activity.applicationInfo.icon
                        )
                        .setContentTitle(title)
                        .setContentText(bodyRM)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                    val notificationManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // This runs for every displayed message. Creating a channel whose id
                        // already exists leaves its user-set importance and sound unchanged.
                        val channel = NotificationChannel(
                            channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                        notificationManager.createNotificationChannel(channel)
                    }

                    // The fixed id 0 makes each new notification replace the previous one instead
                    // of stacking.
                    notificationManager.notify(0 /* ID of notification */, pushNotificationBuilder.build())
                }
            }

        }
    }

    override fun onNewToken(token: String) {
        Log.d(
            TAG,
            "Refreshed token: $token"
        )
        // The token itself is only logged. updatePushToken receives the TortaFen instance, not this
        // value.
        sendRegistrationTokenToServer(token)
    }

    private fun sendRegistrationTokenToServer(token: String) {
        Log.d(
            TAG,
            "sendRegistrationTokenToServer($token)"
        )
        // The refreshed value is obtained, if at all, inside updatePushToken rather than from this
        // method's argument.
        TortaFen.instance.updatePushToken()
    }

    companion object {
        private const val TAG = "OctoFirebaseMsgService"
    }
}
