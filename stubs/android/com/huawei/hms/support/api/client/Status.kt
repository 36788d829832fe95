// Stand-in for HMS's Status (HMS is not served by the registries): its resolution is the store's
// purchase screen, started for a result on the given activity.
package com.huawei.hms.support.api.client

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

class Status(private val resolution: Intent?) {
    fun hasResolution() = resolution != null

    @Throws(IntentSender.SendIntentException::class)
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        if (resolution == null || activity.isFinishing || activity.isDestroyed) {
            throw IntentSender.SendIntentException("The resolution cannot be started")
        }
        activity.startActivityForResult(resolution, requestCode)
    }
}
