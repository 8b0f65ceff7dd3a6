// Stand-in for Firebase Auth's FirebaseAuth (one per app: tenant i, auth domain B) and its backend client e.
package com.google.firebase.auth

import authapi.AuthRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import firebase.FirebaseApp

class FirebaseAuth private constructor(@JvmField val a: FirebaseApp) {
    @JvmField val e = AuthApiClient()
    @JvmField var i: String? = null
    @JvmField var B: String? = null
    fun b() = i
    companion object {
        private val all = HashMap<FirebaseApp, FirebaseAuth>()
        @JvmStatic fun getInstance(app: FirebaseApp) = synchronized(all) { all.getOrPut(app) { FirebaseAuth(app) } }
    }
}

// Keeps each request with its token; the task's result is the request sent.
class AuthApiClient {
    @JvmField val sent = ArrayList<Pair<AuthRequest, String?>>()
    fun zza(app: FirebaseApp, request: AuthRequest, token: String?): Task<AuthRequest> {
        sent.add(request to token)
        return Tasks.forResult(request)
    }
}
