/*
 * Two classes with no members, holding no data and no behaviour.
 */
package tortafen.octomobsdk.network.response.auth

/** Parts of the keys that no job reads. */
class ActionsMenuResponse

class Updater
