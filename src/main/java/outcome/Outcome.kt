/*
 * Wraps any result value, and names a credential callback type for it.
 */
package outcome

class Outcome(@JvmField val value: Any?)

typealias ResultCallback = credentials.CredentialManagerCallback<Any?, Any?>
