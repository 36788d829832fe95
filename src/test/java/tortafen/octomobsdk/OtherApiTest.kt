/*
 * Calls API endpoints directly through SdkTest.call, after sign-in has stored the platform name,
 * bundle, user id and session key. Each test checks both the returned values and what Backend
 * recorded. Failures come back as Result failures whose message is the text meant for the user.
 */
package tortafen.octomobsdk

import model.user.EntranceRequest
import model.zendesk.ZendeskTicketUpdateRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.Backend
import tortafen.octomobsdk.network.request.auth.RegisterRequest
import tortafen.octomobsdk.network.request.auth.SwitchLanguageRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/** Job 13: the API calls the SDK itself makes no use of, and error answers (job 4). */
class OtherApiTest : SdkTest() {
    @Test
    fun registerThenLoginAndAWrongPassword() {
        signedIn()
        // Read once so every call in the test sends the same platform and bundle.
        val platform = PrefGame.platformName
        val bundle = PrefGame.gameBundle
        call("https://auth.") { it.register(platform, RegisterRequest("ann@game.example", "secret1"), bundle) }.getOrThrow()
        val login = call("https://auth.") { it.login(platform, RegisterRequest("ann@game.example", "secret1"), bundle) }.getOrThrow()
        assertEquals(36, login.accessToken!!.length)
        val wrong = call("https://auth.") { it.login(platform, RegisterRequest("ann@game.example", "secret2"), bundle) }
        // A wrong password does not throw out of call. The failure sits in the Result, and its
        // message is the user-facing text.
        assertEquals("Oops! Check email address or password.", wrong.exceptionOrNull()!!.message)
    }

    @Test
    fun theOtherCallsReachTheBackend() {
        signedIn()
        Backend.translations["en"] = mapOf("Play" to "Play!")
        Backend.translations["de"] = mapOf("Play" to "Spielen")
        // The packs call takes the user id and session key from PrefSession, so it only works
        // after sign-in.
        val packs = call("https://core.") { it.getPacks(PrefSession.userId, PrefSession.sessionKey) }.getOrThrow()
        assertEquals("gems100", packs.single().packId)
        // The 0.0 delta demands exactly 0.99.
        assertEquals(0.99, packs.single().price!!.amount!!, 0.0)
        // The user id goes into the path as a string made from the stored Long.
        call("https://core.") { it.updateNickname(PrefGame.platformName, "${PrefSession.userId}", EntranceRequest("Hero")) }.getOrThrow()
        assertEquals("Hero", Backend.users[0].nickname)
        call("https://core.") { it.submitSupportTicket(ZendeskTicketUpdateRequest("42", "Lost my gems")) }.getOrThrow()
        assertEquals(mapOf("id" to "42", "comment" to "Lost my gems"), Backend.tickets.single())
        val translations = call("https://core.") { it.getTranslations("Mon, 01 Jan 2024 00:00:00 GMT") }.getOrThrow()
        // Entries are keyed by source text, so "Play" comes back as "Play!" from the English map
        // seeded above.
        assertEquals("Play!", translations["Play"]!!.text)
        // switchLanguage returns the German map and also records "de" as the user's language in
        // Backend.
        val german = call("https://core.") { it.switchLanguage(PrefGame.platformName, PrefGame.gameBundle, SwitchLanguageRequest("de")) }.getOrThrow()
        assertEquals(mapOf("Play" to "Spielen"), german.translations)
        assertEquals("de", Backend.users[0].lang)
    }
}
