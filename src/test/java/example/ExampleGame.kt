/*
 * Runs the example game until the SDK has signed in. It then prints the readiness flag, the stored
 * user and server, and the activity the SDK started together with the game URL.
 */
package example

import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.SdkTest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/** Plays the example game against the backend stand-in and prints what the SDK did (README's start command). */
class ExampleGame : SdkTest() {
    @Test
    fun play() {
        signedIn()
        println("sdk: ready=${sdk.isReadyForUse}, user ${PrefSession.userId} on server ${PrefSession.serverName}")
        val screen = shadowOf(game.get()).nextStartedActivity
        println("sdk: opened ${screen.component?.className} for ${PrefGame.htmlGameUrl}")
    }
}
