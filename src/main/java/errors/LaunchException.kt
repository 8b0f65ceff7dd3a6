/*
 * A GetCredentialException subclass that carries only a message.
 */
package errors

import credentialerrors.GetCredentialException

class LaunchException(message: String) : GetCredentialException(message)
