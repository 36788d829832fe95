/*
 * The social providers the sign-in supports; title labels their button in AuthWindow, and the
 * lowercase name is sent to the auth gateway.
 */
package app.provider

enum class Provider(val title: String) {
    VK("VK"),
    TWITCH("Twitch")
}
