/*
 * Gson models of a language's translation map, which LocaleHelper stores, and of a single text.
 */
package model.localization

import com.google.gson.annotations.SerializedName

data class LocaleResponse(
    @SerializedName("lang") val lang: String? = null,
    @SerializedName("translations") val translations: Map<String, String> = emptyMap()
)

data class Translation(@SerializedName("text") val text: String? = null)
