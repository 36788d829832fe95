/*
 * Holds a JSON configuration that Gson maps through the SerializedName keys. It covers Firebase
 * settings, social login keys and app ids, billing and analytics tokens, login button visibility
 * flags, password restore, support and community links, and nested updater, payment, Zendesk and
 * actions menu objects. Every property has a default, so an instance can be built with no
 * arguments.
 */
package app.config

import com.google.gson.annotations.SerializedName

import tortafen.octomobsdk.network.response.auth.ActionsMenuResponse
import tortafen.octomobsdk.network.response.auth.Updater

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and
 * Gson can use it. A key that is absent from the JSON then keeps its default: a missing
 * showVKLoginButton stays true, and a missing supportURL stays null. Properties declared val can
 * be set only through the constructor or by Gson's reflection. enableLoginCallback is a nullable
 * Boolean that defaults to false, so callers must still handle null.
 */
data class AuthDataResponse(

    @SerializedName("FirebaseDatabaseUrl")
    var firebaseDatabaseUrl: String? = null,

    @SerializedName("FirebaseApplicationId")
    var firebaseApplicationId: String? = null,

    @SerializedName("facebookKey")
    var facebookKey: String? = null,

    @SerializedName("googleOAuthWebId")
    var googleOAuthWebId: String? = null,

    @SerializedName("FirebaseClientTokenId")
    var firebaseClientTokenId: String? = null,

    @SerializedName("firebaseProjectID")
    var firebaseProjectID: String? = null,

    @SerializedName("vkKey")
    var vkKey: String? = null,

    @SerializedName("FirebaseApiKey")
    var firebaseApiKey: String? = null,

    @SerializedName("FirebaseStorageBucket")
    var firebaseStorageBucket: String? = null,

    @SerializedName("authAppIdFb")
    var authAppIdFb: String? = null,

    @SerializedName("authAppIdGoogle")
    var authAppIdGoogle: String? = null,

    @SerializedName("authAppIdGooglePlay")
    var authAppIdGooglePlay: String? = null,

    @SerializedName("authAppIdVk")
    var authAppIdVk: String? = null,

    @SerializedName("googleBillingLicenseKey")
    var googleBillingLicenseKey: String? = null,

    @SerializedName("amplitudeToken")
    var amplitudeToken: String? = null,

    @SerializedName("appsflyerToken")
    var appsflyerToken: String? = null,

    @SerializedName("showFBLoginButton")
    var showFBLoginButton: Boolean = true,

    @SerializedName("showGoogleLoginButton")
    var showGoogleLoginButton: Boolean = true,

    @SerializedName("showGooglePlayLoginButton")
    var showGooglePlayLoginButton: Boolean = true,

    @SerializedName("showVKLoginButton")
    var showVKLoginButton: Boolean = true,

    @SerializedName("passwordRestoreURL")
    var passwordRestoreURL: String? = null,

    @SerializedName("isAutoGuestAllowed")
    var isAutoGuestAllowed: Boolean = true,

    @SerializedName("updater")
    var updater: Updater? = null,

    @SerializedName("fuck_gp")
    val fuckGp: PaymentConfig? = null,

    @SerializedName("allowBackButtonForWebView")
    var allowBackButtonForWebView: Boolean = true,

    @SerializedName("supportURL")
    var supportURL: String? = null,

    @SerializedName("communityURL")
    var communityURL: String? = null,

    @SerializedName("actions_menu")
    var actionsMenuResponse: ActionsMenuResponse? = null,

    @SerializedName("zendesk")
    val zendesk: ZendeskConfig? = null,

    @SerializedName("devToDevAppID")
    val devToDevAppID: String? = null,

    @SerializedName("devToDevSecretKey")
    val devToDevSecretKey: String? = null,

    @SerializedName("enable_login_callback")
    val enableLoginCallback: Boolean? = false
)
