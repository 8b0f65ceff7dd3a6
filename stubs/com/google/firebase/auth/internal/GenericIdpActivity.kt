// Stand-in for Firebase Auth's web sign-in activities: plain Activities.
package com.google.firebase.auth.internal

import android.app.Activity

open class GenericIdpActivity : Activity()

open class RecaptchaActivity : Activity()
