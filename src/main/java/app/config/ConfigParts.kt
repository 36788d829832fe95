/*
 * Two empty classes with no fields or behaviour.
 */
package app.config

/** Parts of the keys that no job reads. */
class PaymentConfig

class ZendeskConfig
