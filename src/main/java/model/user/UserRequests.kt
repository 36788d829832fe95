/*
 * Request bodies with a nickname and with a player level.
 */
package model.user

import com.google.gson.annotations.SerializedName

data class EntranceRequest(@SerializedName("nickname") val nickname: String)

data class LevelUpRequest(@SerializedName("level") val level: Int)
