package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tortafen.octomobsdk.TortaFen

/**
 * Lifecycle callbacks manager for handle activity's events.
 */
object ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Resumes auth handling once the SDK is ready for use.
     * @param activity Current active screen.
     */
    override fun onActivityResumed(activity: Activity) {
        // The SDK's dialogs show over the activity the player sees.
        if (activity is FragmentActivity) TortaFen.instance.onActivityResumed(activity)
        // Resumes before the SDK reports ready are skipped, not queued.
        if (TortaFen.instance.isReadyForUse) {
            TortaFen.instance.auth.resume(false)
        }
    }

    /**
     * The other callbacks do nothing; only a resume drives auth handling.
     */
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
}
