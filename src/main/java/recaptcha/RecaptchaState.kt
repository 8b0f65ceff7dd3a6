package recaptcha

import com.google.android.gms.internal.firebase_auth_api.zzahs
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaTasksClient
import firebase.FirebaseApp

// The per-app reCAPTCHA cache: the last config and a client task per tenant.
class RecaptchaState(@JvmField val app: FirebaseApp) {
    @JvmField val lock = Any()
    @JvmField var config: zzahs? = null
    /**
     * One client task per tenant key; HashMap also allows a null tenant key.
     */
    @JvmField val clients = HashMap<String?, Task<RecaptchaTasksClient>>()
}
