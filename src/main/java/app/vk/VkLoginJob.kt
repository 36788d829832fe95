/*
 * Runs a VK login through the VK SDK. startLogin first checks that an app id is configured, then
 * calls VK.login with wall, photos, email and offline scopes. onActivityResult hands results with
 * request code 282 to the SDK. The SDK's callback either fetches the user list with
 * VkUsersGetRequest, passing it and the token to VkUserCallback, or ends the job with the error
 * code. The nested request asks users.get for photo_200 and turns the response array into VKUser
 * objects.
 */
package app.vk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject
import app.base.BaseAuthJob
import app.base.ConfigProvider
import app.provider.Provider
import error.AppStateException

class VkLoginJob(activity: FragmentActivity) : BaseAuthJob(activity) {

    /**
     * Lazily loaded; the cast throws if the VK provider config is not a VKConfig.
     */
    val config by lazy {
        ConfigProvider.getConfig(Provider.VK) as VKConfig
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val callback = object : VKAuthCallback {
            override fun onLogin(token: VKAccessToken) {
                // No ids are passed, so the request is sent without user_ids.
                VK.execute(VkUsersGetRequest(), VkUserCallback(this@VkLoginJob, token))
            }

            override fun onLoginFailed(errorCode: Int) {
                // The SDK error code becomes the message of the wrapped cause, for example 5 gives
                // "5".
                finishWithError(AppStateException("Failed to get results.", Exception(errorCode.toString())))
            }
        }
        // 282 is the request code of the VK SDK login
        if (requestCode == 282 && (intent == null || !VK.onActivityResult(
                requestCode, resultCode, intent, callback
            ))
        ) {
            // Error, VK SDK do error handling in onLoginFailed, if user cancelled intent == null
            finishWithError(AppStateException("User has cancelled the job."))
        }
    }

    override fun startLogin() {
        // just check if appid configured

        try {
            // The call is made only for its exception. A null activity makes !! throw inside the
            // try, and that also ends the job with the app id error.
            VK.getAppId(activity?.baseContext!!)
        } catch (e: Exception) {
            Log.e("AuthSocial", "AppId for VK has not been configured \n <integer name=\\\"com_vk_sdk_AppId\\\">your_app_id</integer> is not found in your resources.xml\"")
            finishWithError(AppStateException(Exception("AppId for VK has not been configured")))
            return
        }


        // The cast throws if activity is null at this point.
        VK.login(activity as Activity, arrayListOf(VKScope.WALL, VKScope.PHOTOS, VKScope.EMAIL, VKScope.OFFLINE))
    }

    /**
     * Ids, if any, are sent comma-joined, so (1, 2) gives user_ids=1,2, and photo_200 is always
     * requested.
     */
    class VkUsersGetRequest(vararg uids: Int) : VKRequest<List<VKUser>>("users.get") {
        init {
            if (uids.isNotEmpty()) {
                addParam("user_ids", uids.joinToString(","))
            }
            addParam("fields", "photo_200")
        }

        /**
         * Throws JSONException if the response key is missing, and keeps the array order when
         * mapping each element through VKUser.parse.
         */
        override fun parse(r: JSONObject): List<VKUser> {
            val users = r.getJSONArray("response")
            val result = mutableListOf<VKUser>()
            for (i in 0 until users.length()) result.add(VKUser.parse(users.getJSONObject(i)))
            return result
        }
    }
}
