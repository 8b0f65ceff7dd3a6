package callbackresult

import callback.ResultCallback
import credentialapi.CredentialError
import outcome.Outcome

object CallbackResults {
    // A failure reaches the callback as an ordinary result value.
    @JvmStatic fun fail(callback: ResultCallback, error: CredentialError) = callback.invoke(Outcome(error))
}
