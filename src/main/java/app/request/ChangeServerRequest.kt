/*
 * Body of the server change by number; Gson writes the field as serverId.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class ChangeServerRequest(
    @SerializedName("serverId")
    var serverId: Int? = null
)
