// Stand-in for androidx.credentials' GetCredentialException and its subclasses.
package credentialerrors

/**
 * Unlike androidx, this is concrete and has no type string.
 */
open class GetCredentialException(message: String?) : Exception(message)

class GetCredentialCancellationException(message: String?) : GetCredentialException(message)

class GetCredentialInterruptedException(message: String?) : GetCredentialException(message)

class GetCredentialProviderConfigurationException(message: String?) : GetCredentialException(message)

class GetCredentialUnsupportedException(message: String?) : GetCredentialException(message)

class NoCredentialException(message: String?) : GetCredentialException(message)
