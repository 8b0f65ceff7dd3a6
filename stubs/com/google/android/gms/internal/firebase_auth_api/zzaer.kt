// Stand-in for Firebase Auth internals: string checks, splitter, client version, reCAPTCHA config, web flow.
package com.google.android.gms.internal.firebase_auth_api

import android.content.Context

object zzac {
    @JvmStatic fun zzc(s: String?) = s.isNullOrEmpty()
}

// Tells the waiting web sign-in flow it cannot start; keeps the application ids it was told.
object zzaer {
    @JvmField val refused: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    @JvmStatic fun zzb(context: Context, applicationId: String) { refused.add(applicationId) }
}

class zzafc private constructor() {
    fun zzb() = "Android/Fallback/1"
    companion object {
        private val one = zzafc()
        @JvmStatic fun zza() = one
    }
}

// The reCAPTCHA config response: zza() is the site key "projects/{p}/keys/{k}".
class zzahs(private val siteKey: String?) {
    fun zza() = siteKey
}

class zzt private constructor(private val separator: Char) {
    fun zza(text: CharSequence?) = text!!.split(separator)
    companion object {
        @JvmStatic fun zza(separator: Char) = zzt(separator)
    }
}
