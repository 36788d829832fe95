/*
 * Declares the Retrofit endpoints of the game backend, each returning a coroutine Deferred, and a
 * companion that builds clients and hands a fresh API instance to a caller's callback. Each
 * configure call launches on the main dispatcher, takes the single semaphore permit, and then
 * checks how old the stored refresh token and session are. A refresh token that is about to expire
 * is renewed through the auth gateway, and a session that is about to expire is renewed through
 * the core gateway, before the client for the requested gateway is built. The retrofit field,
 * PrefSession values and Auth.isSessionRefreshing are shared by every run.
 */
package app.network

import app.config.AuthDataResponse
import app.extensions.enqueue
import app.interceptor.RequestInterceptor
import app.interceptor.ResponseInterceptor
import app.request.ChangeServerByExternalRequest
import app.request.ChangeServerRequest
import app.session.SessionRefresher
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import model.billing.BillingPingVerificationRequest
import model.billing.BillingSessionRequest
import model.billing.BillingTransactionRequest
import model.billing.BillingTransactionResponse
import model.localization.LocaleResponse
import model.localization.Translation
import model.payment.PaymentSessionResponse
import model.push.PushTokenUpdateRequest
import model.user.EntranceRequest
import model.user.LevelUpRequest
import model.zendesk.ZendeskTicketUpdateRequest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.auth.ExternalAuthRequest
import tortafen.octomobsdk.network.request.auth.GuestLoginRequest
import tortafen.octomobsdk.network.request.auth.RegisterRequest
import tortafen.octomobsdk.network.request.auth.SwitchLanguageRequest
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TortaFenApi endpoints description.
 */
interface TortaFenApi {

    /** REGISTER, LOGIN, TOKEN REFRESH */
    @POST("/mobile/!secured!{platform}/!secured!{bundle}/register")
    fun register(
        @Path("platform") platform: String,
        @Body registerRequest: RegisterRequest,
        @Path("bundle") appId: String
    ): Deferred<AuthResponse>

    /**
     * Takes the same path arguments and request body type as register; only the final path segment
     * differs.
     */
    @POST("/mobile/!secured!{platform}/!secured!{bundle}/login")
    fun login(
        @Path("platform") platform: String,
        @Body registerRequest: RegisterRequest,
        @Path("bundle") appId: String
    ): Deferred<AuthResponse>

    /**
     * Here the bundle argument comes before the body, so positional callers must follow this
     * order, unlike register and login.
     */
    @POST("/mobile/!secured!{platform}/!secured!{bundle}/guest")
    fun guestLogin(
        @Path("platform") platform: String,
        @Path("bundle") appId: String,
        @Body lang: GuestLoginRequest
    ): Deferred<AuthResponse>

    /**
     * Defaults read PrefGame when the call is made, so callers usually pass only the refresh
     * token, which travels in the path rather than the body.
     */
    @POST("/mobile/{platform}/{bundle}/token/refresh/{refresh_token}")
    fun refreshToken(
        @Path("platform") platform: String = PrefGame.platformName,
        @Path("refresh_token") refreshToken: String,
        @Path("bundle") appId: String = PrefGame.gameBundle
    ): Deferred<AuthResponse>

    /**
     * appId fills the app_id segment and bundle fills the bundle segment, so these names do not
     * mean what appId means in the other calls.
     */
    @POST("/mobile/!secured!{platform}/!secured!{bundle}/external_auth/!secured!{game_platform}/!secured!{app_id}")
    fun registerExternal(
        @Path("platform") platform: String,
        @Body registerRequest: ExternalAuthRequest,
        @Path("game_platform") gamePlatform: String,
        @Path("app_id") appId: String,
        @Path("bundle") bundle: String
    ): Deferred<AuthResponse>

    /** PAYMENT TRANSACTIONS */
    @POST("/payment-sessions/{pay_session_id}/transactions")
    fun createTransaction(
        @Body billingTransactionRequest: BillingTransactionRequest,
        @Path("pay_session_id") paySessionId: String
    ): Deferred<BillingTransactionResponse>

    /** HEARTBEAT */
    @POST("/platforms/{platform}/games/{game_id}/heartbeat")
    fun sendHeartbeat(
        @Path("platform") platform: String,
        @Path("game_id") gameId: String
    ): Deferred<Response<Void>>

    /** PAYMENTS */
    @GET("/api/game-users/{game_user_guid}/packs")
    fun getPacks(
        @Path("game_user_guid") gameUserGuid: Long,
        @Query("session_key") sessionKey: String?
    ): Deferred<List<Pack>>

    /**
     * Response<Void> lets the caller read the status code while no body is parsed.
     */
    @POST("/platforms/{platform}/apps/{app_id}/payments/pingback")
    fun sendPaymentPingback(
        @Path("platform") platform: String,
        @Body billingPingVerificationRequest: BillingPingVerificationRequest,
        @Path("app_id") appId: String
    ): Deferred<Response<Void>>

    /**
     * gameId has no default and comes last, so Kotlin callers name it to let the platform and
     * session request defaults apply.
     */
    @POST("/platforms/{platform}/games/{game_id}/payments/sessions")
    fun createPaymentSession(
        @Path("platform") platform: String = PrefGame.platformName,
        @Body billingSessionRequest: BillingSessionRequest = BillingSessionRequest(),
        @Path("game_id") gameId: Long
    ): Deferred<PaymentSessionResponse>

    /** KEYS */
    @GET("/platforms/!secured!{platform}/apps/!secured!{bundle}/keys")
    fun getKeys(
        @Path("platform") platform: String,
        @Path("bundle") appId: String
    ): Deferred<AuthDataResponse>

    /** GAME DATA */
    @GET("/platforms/{platform}/apps/{app_id}")
    fun getApp(
        @Path("platform") platform: String,
        @Path("app_id") appId: String
    ): Deferred<GameDataResponse>

    /**
     * Same parameters and result as selectServer; only the request type and the path suffix
     * differ.
     */
    @POST("/platforms/{platform}/apps/{app_id}/games/{game_id}/select-server-by-external-id")
    fun selectServerByExternalId(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Path("game_id") gameId: String,
        @Body changeServerRequest: ChangeServerByExternalRequest
    ): Deferred<GameDataResponse>

    @POST("/platforms/{platform}/apps/{app_id}/games/{game_id}/select-server")
    fun selectServer(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Path("game_id") gameId: String,
        @Body changeServerRequest: ChangeServerRequest
    ): Deferred<GameDataResponse>

    /** USER */
    @POST("/platforms/{platform}/game-users/{game_user_guid}/nickname")
    fun updateNickname(
        @Path("platform") platform: String,
        @Path("game_user_guid") userId: String,
        @Body entranceRequest: EntranceRequest
    ): Deferred<Response<Void>>

    /**
     * The defaults are evaluated at each call, reading the current platform, user id and session
     * key, with an empty key when none is stored.
     */
    @POST("/platforms/{platform}/game-users/{game_user_guid}/level")
    fun updateLevel(
        @Path("platform") platform: String = PrefGame.platformName,
        @Path("game_user_guid") userId: String = "${PrefSession.userId}",
        @Query("session_key") sessionKey: String = PrefSession.sessionKey ?: "",
        @Body levelUpRequest: LevelUpRequest
    ): Deferred<Response<Void>>

    /** ZENDESK */
    @POST("/support/mobile")
    fun submitSupportTicket(@Body zendeskTicketUpdateRequest: ZendeskTicketUpdateRequest): Deferred<Any?>

    /** FIREBASE PUSH */
    @POST("/platforms/!secured!{platform}/apps/!secured!{app_id}/push_token")
    fun registerPushToken(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Body request: PushTokenUpdateRequest
    ): Deferred<Any?>

    /** LOCALIZATION */
    @GET("/platforms/!secured!{platform}/apps/!secured!{app_id}/locale")
    fun getLocale(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Query("locale") locale: String
    ): Deferred<LocaleResponse>

    /**
     * The header value is passed through as given; the result maps string keys to Translation
     * objects.
     */
    @GET("/translations")
    fun getTranslations(@Header("If-Modified-Since") lastModified: String): Deferred<Map<String, Translation>>

    /**
     * Returns the same LocaleResponse type as getLocale, but posts the language choice instead of
     * querying it.
     */
    @POST("/platforms/{platform}/apps/{app_id}/switch-lang")
    fun switchLanguage(
        @Path("platform") platform: String,
        @Path("app_id") appId: String,
        @Body lang: SwitchLanguageRequest
    ): Deferred<LocaleResponse>

    /** EVENTS */
    @POST("/")
    fun postEvent(@Query("e") base64: String): Deferred<Any?>

    companion object ApiClient {
        // Reassigned on every configure run from coroutines and callbacks; Volatile makes each new
        // client visible to other threads.
        @Volatile
        private var retrofit: Retrofit = buildRetrofit2("https://auth.")

        // One permit means only one configure run gets past acquire at a time; acquire suspends
        // the coroutine instead of blocking the main thread.
        private val semaphore = Semaphore(1)

        /** Builds a Retrofit client for the given base URL.
         * @param baseUrl Gateway.
         */
        private fun buildRetrofit2(baseUrl: String): Retrofit {

            // Gson converts bodies, and the coroutine adapter turns each call into the Deferred
            // that the interface methods return.
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())

            // OkHttp runs application interceptors in the order added: identification headers
            // first, then the request interceptor, the response interceptor and, when present, the
            // bearer header last. Redirects are followed, including those between http and https.
            val httpClient = OkHttpClient.Builder().apply {
                connectTimeout(30L, TimeUnit.SECONDS)
                readTimeout(30L, TimeUnit.SECONDS)
                followRedirects(true)
                followSslRedirects(true)
                addInterceptor(AuthHeaderInterceptor())
                addInterceptor(RequestInterceptor())
            }

            httpClient.addInterceptor(ResponseInterceptor())

            // The bearer header is only added when an access token is stored
            val authToken = PrefSession.accessToken
            // The token is read when the client is built; since configure rebuilds the client on
            // each run, a token stored later is picked up by the next build.
            if (!authToken.isNullOrBlank()) {
                httpClient.addInterceptor(BearerTokenInterceptor())
            }

            retrofitBuilder.client(httpClient.build())
            return retrofitBuilder.build()
        }

        /** Builds the API for the given gateway and passes it to api, refreshing
         * the auth token or the session first when they are about to expire.
         * Calls are serialized by a single-permit semaphore.
         * @param baseUrl Gateway prefix.
         * @param api Callback with current api object for use.
         */
        @Synchronized
        fun configure(baseUrl: String = "https://auth.", api: (TortaFenApi) -> Unit) {
            // The lock only covers launching the coroutine, which returns at once; the order
            // between runs comes from the semaphore inside it.
            CoroutineScope(Dispatchers.Main).launch {

                semaphore.acquire()

                // The prefix is joined to the SDK base URL with no separator, which is why the
                // default prefix ends in a dot.
                val finalUrl = baseUrl + TortaFen.instance.baseUrl

                // Refresh-token expiry is checked first; the session check below is reached only
                // when the refresh token has not expired.
                if (isAuthExpired()) {

                    // The refresh goes through the auth gateway, whatever prefix the caller asked
                    // for.
                    retrofit = buildRetrofit2("https://auth.${TortaFen.instance.baseUrl}")
                    retrofit.create(TortaFenApi::class.java).refreshToken(refreshToken = PrefSession.refreshToken!!).enqueue(
                        {
                            // The refresh response is saved before the access token is read below.
                            it.save()
                            // The permit is released before the session renewal, so other calls
                            // do not wait for it.
                            semaphore.release()
                            // If a session refresh is already flagged or no access token is
                            // stored, this branch ends without calling api.
                            if (!Auth.isSessionRefreshing) {
                                val authToken = PrefSession.accessToken
                                if (!authToken.isNullOrBlank()) {
                                    Auth.isSessionRefreshing = true
                                    // The refresher gets a client on the core gateway; its
                                    // callback builds the requested gateway's client and calls
                                    // api, with the permit already released.
                                    SessionRefresher(null, {
                                        retrofit = buildRetrofit2(finalUrl)
                                        api(retrofit.create(TortaFenApi::class.java))
                                    })(buildRetrofit2("https://core.${TortaFen.instance.baseUrl}").create(TortaFenApi::class.java))
                                }
                            }
                        },
                        {
                            // The call still runs, so its own error handler hears of the failure.
                            retrofit = buildRetrofit2(finalUrl)
                            // api runs before the permit is released, so the next queued run
                            // starts only after api returns.
                            api(retrofit.create(TortaFenApi::class.java))
                            semaphore.release()
                        }
                    )
                } else {

                    // Reached only when the refresh token is absent or still fresh.
                    if (isSessionExpired()) {
                        // On this path the permit is released when the refresher invokes this
                        // callback, so calls wait for the new session.
                        val reauthCallback = {
                            retrofit = buildRetrofit2(finalUrl)
                            api(retrofit.create(TortaFenApi::class.java))
                            semaphore.release()
                        }
                        // When a refresh is already in progress or no access token is stored, api
                        // is not called and the permit is released.
                        if (!Auth.isSessionRefreshing) {
                            val authToken = PrefSession.accessToken

                            if (!authToken.isNullOrBlank()) {
                                // The flag is set before the refresher starts, so a run arriving
                                // in the meantime takes the release branch instead of starting a
                                // second refresh.
                                Auth.isSessionRefreshing = true
                                SessionRefresher(null, reauthCallback)(buildRetrofit2("https://core.${TortaFen.instance.baseUrl}").create(TortaFenApi::class.java))
                            } else semaphore.release()
                        } else semaphore.release()
                    } else {
                        // Neither value is near expiry, so this builds the requested client, calls
                        // api, then frees the permit.
                        retrofit = buildRetrofit2(finalUrl)
                        api(retrofit.create(TortaFenApi::class.java))
                        semaphore.release()
                    }
                }
            }
        }

        /** Session expiration check.
         * @return Expired status.
         */
        private fun isSessionExpired(): Boolean {
            val sessionKey = PrefSession.sessionKey
            // Without a stored session key, the session is never reported as expired.
            if (sessionKey != null) {
                // Time is counted in whole seconds since the epoch, so sessionTime and sessionTtl
                // must be stored in seconds.
                val now = Date().time / 1000
                val elapsed = now - PrefSession.sessionTime
                // This leaves a 60-second margin: with a sessionTtl of 3600, 3541 elapsed seconds
                // already count as expired, while 3540 do not.
                if (elapsed > PrefSession.sessionTtl - 60) {
                    return true
                }
            }
            return false
        }

        /** Auth expiration check.
         * @return Expired status.
         */
        private fun isAuthExpired(): Boolean {
            val authKey = PrefSession.refreshToken
            // With no stored refresh token this returns false, so the refresh branch and its
            // non-null assertion only run when a token exists.
            if (authKey != null) {
                val now = Date().time / 1000
                val elapsed = now - PrefSession.authTime
                // Same 60-second margin as the session check, measured from authTime against
                // authTtl.
                if (elapsed > PrefSession.authTtl - 60) {
                    return true
                }
            }
            return false
        }
    }
}
