/*
 * A task for the core API that sends the player's level.
 */
package tortafen.octomobsdk

import android.util.Log
import app.extensions.enqueue
import app.network.TortaFenApi
import model.user.LevelUpRequest

/** Sends the player's new level. */
class GameLevelUpCallback(private val level: Int) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        // Success needs nothing; a failure is only logged.
        api.updateLevel(levelUpRequest = LevelUpRequest(level)).enqueue({}, { Log.e("TortaFen", it.message, it) })
    }
}
