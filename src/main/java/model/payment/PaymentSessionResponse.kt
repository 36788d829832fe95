package model.payment

import com.google.gson.annotations.SerializedName

/** A payment session and the page of its recharge popup. */
data class PaymentSessionResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("url") val url: String = ""
)
