// Stand-in for the reCAPTCHA Enterprise SDK: a task client for an application and site key.
package com.google.android.recaptcha

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface RecaptchaTasksClient

class SiteKeyClient(@JvmField val application: Application, @JvmField val siteKey: String) : RecaptchaTasksClient

object Recaptcha {
    /**
     * Completes at once, unlike the SDK.
     */
    @JvmStatic fun fetchTaskClient(application: Application, siteKey: String): Task<RecaptchaTasksClient> = Tasks.forResult(SiteKeyClient(application, siteKey))
}
