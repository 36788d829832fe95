/*
 * Gson bodies and answers of the billing calls that Pay makes.
 */
package model.billing

import com.google.gson.annotations.SerializedName

class BillingSessionRequest

/**
 * Pay sends a null price when the sku was given directly, and transit is the data of
 * BillingTransitData.
 */
data class BillingTransactionRequest(
    @SerializedName("sku") val sku: String,
    @SerializedName("price") val price: Int?,
    @SerializedName("type") val type: String,
    @SerializedName("transit") val transit: Any?
)

data class BillingTransactionResponse(@SerializedName("id") val id: String = "")

/**
 * transactionId is Pay's last transaction id, and purchaseData is the store's extra.
 */
data class BillingPingVerificationRequest(
    @SerializedName("transaction_id") val transactionId: String?,
    @SerializedName("purchase_data") val purchaseData: String?
)
