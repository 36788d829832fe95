/*
 * Holds the login payload parsed by Gson and copies it into the persisted PrefSession and PrefGame
 * stores. applyAuthResponse first writes the language, session keys, server, user and auth time.
 * It then asks the TortaFen singleton to check for an HTML game and update the push token. Only
 * after that does it tell the optional callback about the user and the server.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

import gamedata.GameServer
import gamedata.GameUser

import java.util.Date

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.updatePushToken

data class GameDataResponse(
        @SerializedName("sig")
        val sig: String? = null,
        @SerializedName("game_id")
        val gameId: Long = 0L,
        @SerializedName("game_server")
        val gameServer: GameServer? = null,
        @SerializedName("game_user")
        val gameUser: GameUser? = null,
        @SerializedName("session_key")
        val sessionKey: String? = null,
        @SerializedName("is_adult")
        val isAdult: Boolean = true,
        @SerializedName("ts")
        val ts: Int = 0,
        @SerializedName("src")
        val src: String? = null,
        @SerializedName("lang")
        val lang: String? = null
)

{
        fun applyAuthResponse(back: TortaFen.TortaFenCallBack?) {
                // Language is only overwritten when the response carries one; otherwise the stored
                // or device default stays.
                lang?.let { PrefGame.currentLang = lang}
                PrefSession.apply {
                        gameId = this@GameDataResponse.gameId
                        isAdult = this@GameDataResponse.isAdult
                        // A missing server or user object falls back to id 0.
                        serverId = gameServer?.id ?: 0L
                        serverName = gameServer?.name
                        sessionKey = this@GameDataResponse.sessionKey
                        sig = this@GameDataResponse.sig
                        ts = this@GameDataResponse.ts
                        accountId = gameUser?.accountId ?: 0L
                        userId = gameUser?.userId ?: 0L
                        // Stored in seconds
                        authTime = Date().time / 1000
                        // Session time starts at the auth time just computed, in the same seconds
                        // unit.
                        sessionTime = authTime
                }

                // Assigned even when null, so a response without src clears any earlier URL before
                // checkIfHTMLGame reads it.
                PrefGame.htmlGameUrl= src

                val tortaFen = TortaFen.instance
                tortaFen.checkIfHTMLGame()

                tortaFen.updatePushToken()

                // With no user the callback gets id 0, and with no server name it gets an empty
                // string.
                back?.onUserAuthSuccess(gameUser?.userId ?: 0L, sig)

                back?.onServerChanged(gameServer?.name ?: "")

        }
}
