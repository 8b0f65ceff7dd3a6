/*
 * Looks up an instance for an algorithm name; the type of the result is left open.
 */
package crypto

interface ProviderPolicy {
    fun getInstance(algorithm: String?): Any?
}
