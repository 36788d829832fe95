/*
 * Gson-mapped price of a pack with image, amount and currency; any key missing from the JSON
 * leaves its field null, and amount and currency can still be changed after parsing.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class Price(@SerializedName("image")
            val image: String? = null,
            @SerializedName("amount")
            var amount: Double? = null,
            @SerializedName("currency")
            var currency: String? = null
)
