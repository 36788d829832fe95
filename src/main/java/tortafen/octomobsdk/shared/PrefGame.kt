/*
 * Persists game settings through Kotpref: publishing target, URLs, menu button visibility,
 * floating button size and position, language, supported languages and payable packs. platformName
 * maps the publish type to the platform string.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref

import java.util.Locale

object PrefGame : KotprefModel() {
    var gameBundle: String by stringPref("")
    var htmlGameUrl: String? by nullableStringPref()
    var publishType by enumValuePref(PublishType.GOOGLE)
    var passwordRestoreURL: String? by nullableStringPref()
    var isAutoGuestAllowed: Boolean by booleanPref(true)
    var allowBackButtonForWebView: Boolean by booleanPref(true)
    var supportURL: String? by nullableStringPref()
    var communityURL: String? by nullableStringPref()
    var showBtServer: Boolean by booleanPref(true)
    var showBtExit: Boolean by booleanPref(true)
    var showBtAuth: Boolean by booleanPref(true)
    var showBtCommunity: Boolean by booleanPref(true)
    var showBtSupport: Boolean by booleanPref(true)
    /**
     * Default is an #AARRGGBB colour string.
     */
    var bgColor: String by stringPref("#66000000")
    var showBtBuy: Boolean by booleanPref(true)
    var showFloatingButton: Boolean by booleanPref(false)
    var fbXPercent: Int by intPref(0)
    var fbYPercent: Int by intPref(0)
    var fbWidth: Int by intPref(0)
    var fbHeight: Int by intPref(0)
    /**
     * Defaults to the device locale's language until applyAuthResponse stores one from the server.
     */
    var currentLang: String by stringPref(Locale.getDefault().language)
    val supportedLangs: Set<String> by stringSetPref(setOf())
    /**
     * Declared val, so callers can only read it; its default is the country of the device's
     * configured locale.
     */
    val currentCounty: String by stringPref(
            context.resources.configuration.locale.country
    )
    var payablePacks: String? by nullableStringPref()

    val platformName: String
        get() = when (publishType) {
            PublishType.GOOGLE -> "android"
            PublishType.RUSTORE -> "rustore"
            PublishType.HUAWEI -> "huawei"
            else -> "android_apk"
        }
}
