/*
 * Gson models of a game server and a game user; missing numbers default to 0.
 */
package gamedata

import com.google.gson.annotations.SerializedName

data class GameServer(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("name") val name: String? = null
)

data class GameUser(
    @SerializedName("account_id") val accountId: Long = 0L,
    @SerializedName("user_id") val userId: Long = 0L
)
