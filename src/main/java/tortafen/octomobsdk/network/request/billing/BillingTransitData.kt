/*
 * Wraps a billing value for requests. A plain string becomes {"billing_data": value}, and a
 * JSONObject is parsed into a map with Gson.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class BillingTransitData(
    @SerializedName("key") var key:String? = null,
    @SerializedName("value") var value:Any
) {
    /**
     * A key of "sku" with value 5 gives {"sku": 5}. Without a key, the value is returned
     * unchanged.
     */
    var data:Any? = null
        get() = if(key != null) mapOf(key!! to value) else value

    constructor(value: String) : this(null, mapOf("billing_data" to value))
    constructor(value:Map<String, Any>) : this(null, value)
    constructor(json: JSONObject) : this(
        null,
        Gson().fromJson(json.toString(), HashMap::class.java)
    )
}
