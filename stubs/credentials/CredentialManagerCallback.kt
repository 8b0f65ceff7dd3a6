// Stand-in for androidx.credentials' callback (without E's Throwable bound), response and custom credential.
package credentials

import android.os.Bundle

interface CredentialManagerCallback<R, E> {
    fun onResult(result: R)
    fun onError(e: E)
}

class CustomCredential(@JvmField val type: String, @JvmField val data: Bundle)

class GetCredentialResponse(@JvmField val credential: Any)
