/*
 * Carries a push token, its provider and a nullable game user id as JSON.
 */
package model.push

import com.google.gson.annotations.SerializedName

data class PushTokenUpdateRequest(
    @SerializedName("game_user_id")
    var gameUserId: Long?,
    @SerializedName("provider")
    var provider: String,
    @SerializedName("token")
    var token: String
)
