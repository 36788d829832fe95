/*
 * Persists analytics identifiers, a first-launch flag and two string sets through Kotpref; the
 * AppsFlyer UID default comes from the SDK when nothing is stored.
 */
package tortafen.octomobsdk.shared

import com.appsflyer.AppsFlyerLib
import com.chibatching.kotpref.KotprefModel

object PrefAnalytics : KotprefModel() {
    var AppsFlyerUID by stringPref(AppsFlyerLib.getInstance().getAppsFlyerUID(context))
    var FirebaseAppInstanceId by stringPref("")

    var isFirstLaunch by booleanPref(true)

    val trans by stringSetPref(setOf())
    val purchasesToConsume by stringSetPref(setOf())
}
