/*
 * Data types for credential results: an error-code enum, an error with an optional message and
 * details, and a response wrapping an ID-token credential whose id and token are required while
 * the name fields and picture URI may be null.
 */
package credentialapi

enum class CredentialErrorCode { UNEXPECTED_CREDENTIAL_TYPE, CANCELED, INTERRUPTED, PROVIDER_CONFIGURATION_ISSUE, UNSUPPORTED, NO_CREDENTIAL, UNKNOWN }

class CredentialError(@JvmField val type: CredentialErrorCode, @JvmField val message: String?, @JvmField val details: String?)

class CredentialResponse(@JvmField val credential: IdTokenCredentialData)

class IdTokenCredentialData(@JvmField val displayName: String?, @JvmField val familyName: String?, @JvmField val givenName: String?, @JvmField val id: String, @JvmField val idToken: String, @JvmField val profilePictureUri: String?)
