/*
 * Base for one social sign-in: a subclass starts it in startLogin, takes its activity result, and
 * ends with finishWithUser or finishWithError, which clear the job's requests before calling the
 * onUser or onError set by the starter.
 */
package app.base

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.provider.ProviderUserBuilder
import io.reactivex.disposables.CompositeDisposable

/** One social sign-in; its user or its error goes to whoever started it. */
abstract class BaseAuthJob(var activity: FragmentActivity?) {
    val disposables = CompositeDisposable()
    var onUser: (ProviderUserBuilder) -> Unit = {}
    var onError: (Throwable) -> Unit = {}

    abstract fun startLogin()

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)

    fun finishWithUser(user: ProviderUserBuilder) {
        disposables.clear()
        onUser(user)
    }

    fun finishWithError(error: Throwable) {
        disposables.clear()
        onError(error)
    }
}
