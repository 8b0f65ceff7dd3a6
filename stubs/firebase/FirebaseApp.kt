// Stand-in for Firebase's FirebaseApp and FirebaseOptions: a named app, found again by its name.
package firebase

import android.content.Context

class FirebaseOptions(@JvmField val apiKey: String)

class FirebaseApp(@JvmField val name: String, @JvmField val options: FirebaseOptions, @JvmField val applicationContext: Context) {
    @JvmField var deleted = false
    /**
     * A repeated name silently replaces the earlier app in this stub, unlike Firebase, whose
     * initializeApp throws IllegalStateException for a name already in use.
     */
    init { synchronized(apps) { apps[name] = this } }
    fun checkNotDeleted() = check(!deleted) { "FirebaseApp $name was deleted" }
    companion object {
        private val apps = HashMap<String, FirebaseApp>()
        @JvmStatic fun getInstance(name: String) = synchronized(apps) { apps[name] } ?: throw IllegalStateException("FirebaseApp $name doesn't exist")
    }
}
