// Stand-in for Firebase Cloud Messaging's message (not served by the registries).
package com.google.firebase.messaging

class RemoteMessage(
    val from: String?,
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null
) {
    class Notification(val title: String?, val body: String?)
}
