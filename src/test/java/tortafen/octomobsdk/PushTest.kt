/*
 * Tests the messaging service built through Robolectric. A data-only message posts nothing. A
 * message with a notification posts one on the tortafen_default channel, and tapping it opens
 * GameActivity. A new token is sent to Backend for the signed-in user.
 */
package tortafen.octomobsdk

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import example.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.Backend
import tortafen.octomobsdk.features.notifications.OctoFirebaseMessagingService

/** Job 7: push notifications. */
class PushTest : SdkTest() {
    /**
     * Lazy, so the service is created only after startGame has reset Backend and the preferences.
     */
    private val service by lazy { Robolectric.buildService(OctoFirebaseMessagingService::class.java).create().get() }

    @Test
    fun aNotificationOpensTheGameAndDataAloneShowsNone() {
        signedIn()
        val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        service.onMessageReceived(RemoteMessage("sender", mapOf("raid" to "1")))
        // A data-only message must leave the notification count at zero.
        assertEquals(0, notifications.size())
        service.onMessageReceived(RemoteMessage("sender", notification = RemoteMessage.Notification("Raid", "The boss is up")))
        val shown = notifications.allNotifications.single()
        assertEquals(listOf("Raid", "The boss is up", "tortafen_default"),
            listOf(shadowOf(shown).contentTitle, shadowOf(shown).contentText, shown.channelId))
        assertEquals(GameActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aNewTokenIsRegisteredForTheSignedInUser() {
        signedIn()
        // Sign-in registers a token first. Clearing it makes the next wait depend on onNewToken
        // alone.
        waitFor { Backend.users[0].pushToken != null }
        Backend.users[0].pushToken = null
        service.onNewToken("refreshed")
        waitFor { Backend.users[0].pushToken != null }
        // The stored token must equal what FirebaseMessaging reports, not the "refreshed" string
        // passed to onNewToken.
        assertEquals(FirebaseMessaging.getInstance().token.result, Backend.users[0].pushToken)
    }
}
