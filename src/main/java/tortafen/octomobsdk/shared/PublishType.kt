/*
 * The values PrefGame.publishType can take. PayTest sets HUAWEI to use the Iap purchase flow.
 */
package tortafen.octomobsdk.shared

enum class PublishType { GOOGLE, RUSTORE, HUAWEI, APK }
