/*
 * Turns the body of a Twitch user request into the job's result. A body that yields a user gives a
 * ProviderUserBuilder for Twitch carrying the known token; anything else ends the job with an
 * error.
 */
package app.twitch

import app.provider.Provider
import app.provider.ProviderUserBuilder
import app.util.JsonUtils
import error.AppStateException
import io.reactivex.functions.BiConsumer

/** Reads the first user of helix's answer into the user builder. */
class TwitchUserCallback(private val job: TwitchLoginJob, private val accessToken: String) : BiConsumer<String?, Throwable?> {
    override fun accept(body: String?, error: Throwable?) {
        // Null at any step: no body, text that is not a JSON object, no data array, or an empty
        // one; e.g. {"data":[{"id":"7"}]} gives the object with id 7.
        val user = body?.let { JsonUtils.parseObject(it) }?.optJSONArray("data")?.optJSONObject(0)
        if (user == null) {
            // The cause is the transport error when there is one, else an exception holding the
            // body text.
            job.finishWithError(AppStateException("Failed to get results.", error ?: Exception(body ?: "")))
            return
        }
        // Fields missing from the object become empty strings, and the user is marked valid.
        job.finishWithUser(ProviderUserBuilder()
            .setProvider(Provider.TWITCH)
            .setValid(true)
            .setId(JsonUtils.getString(user, "id", ""))
            .setNickname(JsonUtils.getString(user, "login", ""))
            .setFullName(JsonUtils.getString(user, "display_name", ""))
            .setEmail(JsonUtils.getString(user, "email", ""))
            .setPhoto(JsonUtils.getString(user, "profile_image_url", ""))
            .setAccessToken(accessToken))
    }
}
