/*
 * Small helpers: lenient JSON reading, random strings of letters and digits, and a blocking Fuel
 * request wrapped as an RxJava Single.
 */
package app.util

import com.github.kittinunf.fuel.core.Request
import io.reactivex.Single
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom

object JsonUtils {
    /** Null when the text is not a JSON object. */
    fun parseObject(text: String): JSONObject? = try {
        // Also null for JSON array text such as [1,2], which is not an object.
        JSONObject(text)
    } catch (e: JSONException) {
        null
    }

    fun getString(json: JSONObject, key: String, default: String): String = json.optString(key, default)
}

object RandomStringUtil {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /**
     * Each character is drawn uniformly from the 62 in CHARS by SecureRandom, e.g. length 4 makes
     * four draws.
     */
    fun randomString(length: Int) = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}

/**
 * The request blocks the thread it runs on, so callers such as AuthActivity subscribe on the io
 * scheduler.
 */
object HttpRequestExecutor {
    /** Runs the request when subscribed, giving its body or failing with its error. */
    fun execute(request: Request): Single<String> = Single.fromCallable { request.responseString().third.get() }
}
