/*
 * Bridges a coroutine Deferred to plain callbacks, both run on the main dispatcher.
 */
package app.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Awaits the call on the main thread and hands its result to [onSuccess], or its failure to [onError]. */
fun <T> Deferred<T>.enqueue(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        val result = try {
            await()
        } catch (e: Exception) {
            onError(e)
            return@launch
        }
        // Kept outside the try, so an exception thrown by onSuccess is not passed to onError.
        onSuccess(result)
    }
}
