/*
 * Collects a signed-in social user field by field. Each setter writes into one ExternalAuthRequest
 * and returns the builder for chaining, and the provider is kept apart for the caller.
 */
package app.provider

import tortafen.octomobsdk.network.request.auth.ExternalAuthRequest

/** The user a provider signed in, as sent with registerExternal. */
class ProviderUserBuilder {
    private val user = ExternalAuthRequest()
    /**
     * Readable by anyone but set only through setProvider; it is not part of the request.
     */
    var provider: Provider? = null
        private set

    fun setProvider(provider: Provider) = apply { this.provider = provider }
    fun setValid(valid: Boolean) = apply { user.valid = valid }
    fun setId(id: String) = apply { user.id = id }
    fun setFullName(fullName: String) = apply { user.fullName = fullName }
    fun setBirthDate(birthDate: String) = apply { user.birthDate = birthDate }
    fun setPhoto(photo: String) = apply { user.photo = photo }
    fun setFirstName(firstName: String) = apply { user.firstName = firstName }
    fun setNickname(nickname: String) = apply { user.nickname = nickname }
    fun setEmail(email: String) = apply { user.email = email }
    fun setAccessToken(accessToken: String) = apply { user.accessToken = accessToken }

    /**
     * Returns the held request itself, not a copy, so later setters still change it.
     */
    fun build() = user
}
