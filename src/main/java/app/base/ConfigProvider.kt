/*
 * Keeps one config per Provider for the whole process; setting again replaces it, and getConfig
 * gives null for a provider never set.
 */
package app.base

import app.provider.Provider

/** The providers' configs that the game sets. */
object ConfigProvider {
    private val configs = mutableMapOf<Provider, Any>()

    fun setConfig(provider: Provider, config: Any) {
        configs[provider] = config
    }

    fun getConfig(provider: Provider): Any? = configs[provider]
}
