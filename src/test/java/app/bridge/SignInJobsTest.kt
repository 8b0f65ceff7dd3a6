/*
 * Tests ResultSink, whose overloads are picked by argument types and often by a leading int code,
 * across sign-in work: wrapping binders as messengers, filling a provider Bundle from
 * FirebaseAuth, turning credential responses and errors into callback values, starting the web
 * sign-in flow, resending an RPC, attaching a token to an auth request and fetching a reCAPTCHA
 * client. Each test builds a sink, feeds it through addCustomParameters, onResult, onError,
 * onComplete or then, and checks what comes out. Each test passes auth() its own app name.
 */
package app.bridge

import android.content.Intent
import android.os.*
import authapi.*
import cloudmessaging.*
import com.google.android.gms.internal.firebase_auth_api.*
import com.google.android.gms.tasks.*
import com.google.firebase.auth.internal.*
import credentialapi.*
import credentialerrors.*
import credentials.*
import firebase.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    // Builds a FirebaseApp named n with API key "k" and returns its FirebaseAuth; providerBundle
    // reads that "k" back under KEY_API_KEY.
    fun auth(n: String) = com.google.firebase.auth.FirebaseAuth.getInstance(FirebaseApp(n, FirebaseOptions("k"), RuntimeEnvironment.getApplication()))
    // An already completed, successful Task holding v.
    fun t(v: Any?) = Tasks.forResult(v)
    // attachInterface with a null owner stores only the descriptor d, which the binder then
    // reports as its interface descriptor; ResultSink chooses what to build from it.
    fun b(d: String) = Binder().apply { attachInterface(null, d) }

    @Test fun messengers() {
        val m = b("android.os.IMessenger")
        val c = b("com.google.android.gms.iid.IMessengerCompat")
        // An IMessenger descriptor yields a Messenger in owner and an IMessengerCompat descriptor
        // a MessengerCompat in payload, each wrapping the very binder given.
        assertEquals(listOf(m, c), listOf((ResultSink(m).owner as Messenger).binder, (ResultSink(c).payload as MessengerCompat).binder))
        // Any other descriptor, such as "x", makes the constructor throw RemoteException.
        assertThrows(RemoteException::class.java) { ResultSink(b("x")) }
        // With an EngineMessenger the string becomes payload: "" stays "" while "v2" becomes
        // ".v2".
        assertEquals(listOf("", ".v2"), listOf("", "v2").map { ResultSink(flutterdart.EngineMessenger(), it).payload })
    }

    @Test fun providerBundle() {
        // Tenant and custom auth domain are set through FirebaseAuth's i and B so they show up in
        // the Bundle.
        val s = ResultSink("x.com", auth("t6p").apply { i = "ten"; B = "dom" })
        s.addCustomParameters(mapOf("hd" to "x"))
        val b = s.owner as Bundle
        val p = "com.google.firebase.auth."
        // Every key carries the com.google.firebase.auth. prefix; "Android/Fallback/1" is the
        // value zzafc.zzb returns.
        assertEquals(listOf("k", "x.com", "Android/Fallback/1", "ten", "t6p", "dom"),
            listOf("KEY_API_KEY", "KEY_PROVIDER_ID", "internal.CLIENT_VERSION", "KEY_TENANT_ID", "KEY_FIREBASE_APP_NAME", "KEY_CUSTOM_AUTH_DOMAIN").map { b.getString(p + it) })
        // Custom parameters sit in a nested Bundle.
        assertEquals("x", b.getBundle(p + "KEY_PROVIDER_CUSTOM_PARAMS")!!.getString("hd"))
    }

    @Test fun credentials() {
        val got = ArrayList<Any?>()
        // This sink only passes values on; got collects two credential responses, then seven
        // errors.
        val s = ResultSink(0, null, callback.ResultCallback { got.add(it.value) })
        val k = listOf("display_name", "family_name", "given_name", "id", "id_token", "profile_picture_uri")
        // A Google ID token credential with all six fields, then one lacking profile_picture_uri;
        // each field's value is its own key name.
        for (n in 6 downTo 5) s.onResult(GetCredentialResponse(CustomCredential("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
            Bundle().apply { k.take(n).forEach { putString(it, it) } })))
        // A credential that is not a CustomCredential is reported as a CredentialError, the first
        // of the seven errors.
        s.onResult(GetCredentialResponse("pw"))
        // Five subclasses and then the base class, each with a null message; their types must
        // follow the "pw" error in CredentialErrorCode order.
        listOf(::GetCredentialCancellationException, ::GetCredentialInterruptedException, ::GetCredentialProviderConfigurationException,
            ::GetCredentialUnsupportedException, ::NoCredentialException, ::GetCredentialException).forEach { s.onError(it(null)) }
        // The absent profile_picture_uri reads back as null: the six keys, the first five again,
        // then null.
        assertEquals(k + k.take(5) + null, got.take(2).flatMap {
            (it as CredentialResponse).credential.run { listOf(displayName, familyName, givenName, id, idToken, profilePictureUri) }
        })
        // declaration order
        assertEquals(CredentialErrorCode.entries, got.drop(2).map { (it as CredentialError).type })
    }

    @Test fun webSignIn() {
        val u = android.net.Uri.parse("http://t6")
        // One activity of each kind, created but not started; activity index 0 gets code 17 and
        // app id "t6w0", index 1 gets 16 and "t6w1".
        val a = listOf(GenericIdpActivity::class.java, RecaptchaActivity::class.java).map { Robolectric.buildActivity(it).get() }
        // Completes each sink with the Uri and returns, per activity, the started intent's data,
        // flags and browser application id, or three nulls when nothing was started.
        fun run() = a.indices.flatMap {
            ResultSink(17 - it, "t6w$it", a[it]).onComplete(t(u))
            Shadows.shadowOf(a[it]).nextStartedActivity.let { i -> listOf(i?.data, i?.flags, i?.getStringExtra("com.android.browser.application_id")) }
        }
        val pm = Shadows.shadowOf(a[0].packageManager)
        val r = android.content.pm.ResolveInfo()
        // With nothing able to handle VIEW no activity starts, and each application id lands in
        // zzaer.refused instead.
        assertEquals(List(6) { null }, run())
        // Removing both ids empties refused again for the later runs.
        assertTrue(zzaer.refused.remove("t6w0") && zzaer.refused.remove("t6w1"))
        // Once a browser resolves VIEW, both start a VIEW intent for the Uri with NO_HISTORY and
        // NEW_TASK and their id as the browser extra.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW), r)
        val f = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK
        assertEquals(listOf(u, f, "t6w0", u, f, "t6w1"), run())
        // With a Custom Tabs service also resolving, the code 17 sink launches with flags 0 and no
        // id, while the code 16 sink keeps the plain browser intent.
        pm.addResolveInfoForIntent(Intent("android.support.customtabs.action.CustomTabsService"), r)
        assertEquals(listOf(u, 0, null, u, f, null), run())
    }

    @Test fun rpcRetry() {
        // The client echoes each request back as its task result.
        val s = ResultSink(14, Bundle(), object : RpcClient { override fun sendRequest(request: Bundle) = Tasks.forResult(request) })
        // A failed task and a Bundle without "google.messenger" come back as the same task object.
        listOf(Tasks.forException(Exception()), t(Bundle())).forEach { assertSame(it, s.then(it)) }
        // With "google.messenger" present, then resends the sink's own payload Bundle through the
        // client, so the new task's result is that payload.
        assertSame(s.payload, (s.then(t(Bundle().apply { putString("google.messenger", "m") })) as Task<*>).result)
    }

    @Test fun tokenRequest() {
        val a = auth("t6t")
        // Code 16 for the user of app "t6t" and a request carrying tenant "o".
        val s = ResultSink(16, authinternal.InternalUser("t6t"), AuthRequest("o"))
        // Feeds a token result with token k and returns the tenant of the request then hands on.
        fun run(k: String?) = ((s.then(t(TokenResult(k))) as Task<*>).result as AuthRequest).tenantId
        // With no tenant on FirebaseAuth the request keeps "o".
        assertEquals("o", run("k"))
        a.i = "t"
        // Once tenant "t" is set the request takes it; the backend client e received both calls,
        // with tokens "k" and "k2".
        assertEquals(listOf("t", listOf("k", "k2")), listOf(run("k2"), a.e.sent.map { it.second }))
        // A null or empty token makes then throw.
        for (k in listOf(null, "")) assertThrows(RuntimeException::class.java) { run(k) }
    }

    @Test fun recaptchaClient() {
        val st = recaptcha.RecaptchaState(auth("t6r").a)
        val s = ResultSink(0, st, "ten")
        // A failed task passes its message on; a config with no site key, or one not shaped
        // projects/{p}/keys/{k}, fails with these messages, the first naming tenant "ten".
        assertEquals(listOf("e", "No Recaptcha Enterprise siteKey configured for tenant/project ten", "Invalid siteKey format a/b/c"),
            listOf(Tasks.forException(Exception("e")), t(zzahs(null)), t(zzahs("a/b/c"))).map { (s.then(it) as Task<*>).exception!!.message })
        // A well-formed key whose last segment "k" becomes the client's site key.
        val z = zzahs("projects/p/keys/k")
        val r = s.then(t(z)) as Task<*>
        // The config is kept in the state and the returned task is cached in clients under the
        // tenant.
        assertEquals(listOf("k", z, r), listOf((r.result as com.google.android.recaptcha.SiteKeyClient).siteKey, st.config, st.clients["ten"]))
    }
}
