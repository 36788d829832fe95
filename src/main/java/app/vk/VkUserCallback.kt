/*
 * Turns the users.get result into a provider user for VkLoginJob. A failure or an empty list ends
 * the job with an error. Otherwise the first user, plus the email and access token from the VK
 * token, is built into a user and passed to finishWithUser.
 */
package app.vk

import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.auth.VKAccessToken
import error.AppStateException
import app.provider.Provider
import app.provider.ProviderUserBuilder

class VkUserCallback(private val job: VkLoginJob, private  val token: VKAccessToken?) : VKApiCallback<List<VKUser>> {
    override fun fail(error: Exception) {
        job.finishWithError(AppStateException("Failed to get results.", Exception(error.localizedMessage ?: "")))
    }

    override fun success(result: List<VKUser>) {
        if (result.isEmpty()) {
            job.finishWithError(AppStateException("Failed to get results."))
        } else {
            val vkUser = result.first()
            // A null token or a token without an email yields an empty string.
            val email = token?.email ?: ""

            // Full name is first and last name joined by one space, so Ann and Lee give "Ann Lee";
            // bdate is passed through unparsed.
            val user = ProviderUserBuilder()
                .setProvider(Provider.VK)
                .setValid(true)
                .setId(vkUser.id.toString())
                .setFullName("${vkUser.firstName} ${vkUser.lastName}")
                .setBirthDate(vkUser.bdate)
                .setPhoto(vkUser.photo_max)
                .setFirstName(vkUser.firstName)
                .setNickname(vkUser.nickname)
                .setEmail(email)
                .setAccessToken(token?.accessToken ?: "")

            job.finishWithUser(user)
        }
    }
}
