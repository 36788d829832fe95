/*
 * Kotpref store for two ids. StartTest expects uniqueUserId in the Octo-Unique-User-ID header.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefUser : KotprefModel() {
    var uniqueUserId: String? by nullableStringPref()
    var advertisingId: String? by nullableStringPref()
}
