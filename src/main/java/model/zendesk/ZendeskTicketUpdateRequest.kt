/*
 * Serializes a Zendesk ticket id with a nullable comment as JSON.
 */
package model.zendesk

import com.google.gson.annotations.SerializedName

data class ZendeskTicketUpdateRequest(
    @SerializedName("id")
    var id: String,
    @SerializedName("comment")
    var comment: String?
)
