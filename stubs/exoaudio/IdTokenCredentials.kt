// Stand-in for the Google ID-token credential: read from the credential's Bundle.
package exoaudio

import android.net.Uri
import android.os.Bundle

class IdTokenCredentials(@JvmField val id: String, @JvmField val idToken: String, @JvmField val displayName: String?, @JvmField val familyName: String?, @JvmField val givenName: String?, @JvmField val profilePictureUri: Uri?) {
    companion object {
        // Throws IllegalArgumentException when the Bundle lacks the id or the token.
        @JvmStatic fun fromBundle(data: Bundle?): IdTokenCredentials {
            val id = data?.getString("id")
            val token = data?.getString("id_token")
            require(id != null && token != null) { "Malformed ID-token credential bundle" }
            return IdTokenCredentials(id, token, data.getString("display_name"), data.getString("family_name"), data.getString("given_name"), data.getString("profile_picture_uri")?.let(Uri::parse))
        }
    }
}
