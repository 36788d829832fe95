/*
 * Tasks run with the core API that change the player's server, by number or by external id, and
 * share one result handler.
 */
package tasks

import app.errors.SdkException
import app.extensions.enqueue
import app.network.TortaFenApi
import app.request.ChangeServerByExternalRequest
import app.request.ChangeServerRequest
import kotlinx.coroutines.Deferred
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/** Selects the server by its number. */
class SwitchServerTask(private val server: Server, private val choice: Int) : (TortaFenApi) -> Unit {
    /**
     * gameId goes as text in the path, e.g. 42 becomes "42".
     */
    override fun invoke(api: TortaFenApi) = api.selectServer(PrefGame.platformName, PrefGame.gameBundle,
        "${PrefSession.gameId}", ChangeServerRequest(choice)).applyTo(server)
}

/** Selects the server by its external id. */
class SwitchServerExternalTask(private val server: Server, private val id: String) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) = api.selectServerByExternalId(PrefGame.platformName, PrefGame.gameBundle,
        "${PrefSession.gameId}", ChangeServerByExternalRequest(id)).applyTo(server)
}

/**
 * On success the returned game data is applied to the server's callback. On failure the error
 * message goes to onServerChangeError as an SdkException, and nothing happens when the callback is
 * null.
 */
private fun Deferred<GameDataResponse>.applyTo(server: Server) =
    enqueue({ it.applyAuthResponse(server.callBack) }, { server.callBack?.onServerChangeError(SdkException(it.message)) })
