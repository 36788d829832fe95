/*
 * Gson-mapped request body holding one optional external server id.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class ChangeServerByExternalRequest(
    @SerializedName("externalServerId")
    var externalServerId: String? = null
)
