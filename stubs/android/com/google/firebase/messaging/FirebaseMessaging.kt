// Stand-in for Firebase Cloud Messaging's token source (not served by the registries): the device's
// push token is made once per process, and handed out as a play-services Task like Firebase does.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val current = "fcm-" + UUID.randomUUID()

    /**
     * Returns an already completed task, whereas Firebase's completes later with a token its
     * servers issue.
     */
    val token: Task<String>
        get() = Tasks.forResult(current)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
