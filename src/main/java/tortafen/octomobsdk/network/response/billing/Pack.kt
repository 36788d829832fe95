/*
 * Gson-mapped billing pack: an id and a price, each null when missing from the JSON.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class Pack(@SerializedName("packId")
           val packId: String? = null,
           @SerializedName("price")
      val price: Price? = null)
