/*
 * Gson request bodies for the auth endpoints. Each property's @SerializedName fixes its JSON key,
 * so renaming a Kotlin property leaves the wire format as it is.
 */
package tortafen.octomobsdk.network.request.auth

import com.google.gson.annotations.SerializedName

/**
 * Carries only a language code. SwitchLanguageRequest has the same one-key shape, and OtherApiTest
 * sends "de" through it.
 */
data class GuestLoginRequest(@SerializedName("lang") val lang: String)

/**
 * OtherApiTest sends this one email and password pair to both the register and the login calls.
 */
data class RegisterRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)

data class SwitchLanguageRequest(@SerializedName("lang") val lang: String)

/** A user signed in with a social provider, as made by ProviderUserBuilder. */
data class ExternalAuthRequest(
    @SerializedName("id") var id: String? = null,
    @SerializedName("access_token") var accessToken: String? = null,
    @SerializedName("valid") var valid: Boolean = false,
    @SerializedName("email") var email: String? = null,
    @SerializedName("nickname") var nickname: String? = null,
    @SerializedName("full_name") var fullName: String? = null,
    @SerializedName("first_name") var firstName: String? = null,
    @SerializedName("birth_date") var birthDate: String? = null,
    @SerializedName("photo") var photo: String? = null
)
