package crypto

import java.security.Provider

interface EngineWrapper {
    fun getInstance(algorithm: String?, provider: Provider?): Any?
}

interface ProviderPolicy {
    fun getInstance(algorithm: String?): Any?
}
