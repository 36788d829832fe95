/*
 * Holds translations loaded from the core gateway for the current language and looks keys up in
 * them.
 */
package localization

import android.util.Log
import app.extensions.enqueue
import app.network.TortaFenApi
import tortafen.octomobsdk.shared.PrefGame

/** The translations of PrefGame.currentLang; a key without one shows as itself. */
object LocaleHelper {
    /**
     * Replaced as a whole from the main thread and read from any thread, so volatile publishes
     * each new map.
     */
    @Volatile
    private var translations: Map<String, String> = emptyMap()

    fun load() = TortaFenApi.configure("https://core.") {
        it.getLocale(PrefGame.platformName, PrefGame.gameBundle, PrefGame.currentLang)
            .enqueue({ locale -> translations = locale.translations }, { e -> Log.e("TortaFen.Locale", e.message, e) })
    }

    /**
     * Before load succeeds, or for a missing key such as btn_ok, the key itself is returned.
     */
    fun localize(key: String): String = translations[key] ?: key
}
