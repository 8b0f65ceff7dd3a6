/*
 * Routes results and messages for several unrelated roles through one class, with the role picked
 * by kind when an instance is built. Each constructor sets kind and stores role-specific objects
 * in owner and payload. The interface callbacks (onMessage, reply, onComplete, then, toString)
 * branch on kind. Other members, such as the player methods, the sound-pool map, the card padding
 * and the Gson constructor lookup, cast owner or payload directly, so they only work on an
 * instance built by the matching constructor. Data moves in several ways: Flutter channel messages
 * are decoded, handled and encoded back, credential results become callback outcomes, and auth
 * tasks are chained into new tasks.
 */
package app.bridge

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaCodec
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.os.PowerManager
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import androidx.cardview.widget.CardView
import audiocontext.AudioContext
import audiocontext.LogHandler
import authapi.AuthRequest
import authapi.TokenResult
import authinternal.AuthTaskException
import authinternal.InternalUser
import callback.ResultCallback
import callbackresult.CallbackResults
import cloudmessaging.MessengerCompat
import cloudmessaging.RpcClient
import cloudmessaging.RpcContinuations
import cloudmessaging.RpcExecutors
import codec.CodecFactory
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzac
import com.google.android.gms.internal.firebase_auth_api.zzaer
import com.google.android.gms.internal.firebase_auth_api.zzafc
import com.google.android.gms.internal.firebase_auth_api.zzahs
import com.google.android.gms.internal.firebase_auth_api.zzt
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.GenericIdpActivity
import com.google.firebase.auth.internal.RecaptchaActivity
import corecontent.ContextCompat
import credentialapi.CredentialError
import credentialapi.CredentialErrorCode
import credentialapi.CredentialResponse
import credentialapi.IdTokenCredentialData
import credentialerrors.GetCredentialCancellationException
import credentialerrors.GetCredentialException
import credentialerrors.GetCredentialInterruptedException
import credentialerrors.GetCredentialProviderConfigurationException
import credentialerrors.GetCredentialUnsupportedException
import credentialerrors.NoCredentialException
import credentials.CredentialManagerCallback
import credentials.CustomCredential
import credentials.GetCredentialResponse
import customtabs.CustomTabsIntentBuilder
import datasource.DataSource
import datasource.DataSourceFactory
import datasource.DefaultDataSource
import dispatch.DispatchHandler
import engine.ComponentOwner
import engine.SharedComponent
import exoaudio.AudioSinkBuilder
import exoaudio.DefaultAudioProcessorChain
import exoaudio.DefaultAudioSink
import exoaudio.IdTokenCredentials
import exoaudio.MediaCodecAudioRenderer
import exoplayer.ComponentListener
import exoplayer.Renderer
import firebase.FirebaseApp
import flutterdart.BinaryReply
import flutterdart.EngineMessenger
import flutterplugin.BinaryMessageHandler
import flutterplugin.BinaryMessenger
import flutterplugin.JSONMethodCodec
import flutterplugin.MessageCodec
import flutterplugin.MessageHandler
import flutterplugin.MethodCallHandler
import flutterplugin.MethodChannel
import flutterplugin.Reply
import flutterplugin.StandardMethodCodec
import gsonbind.CollectionConstructor
import gsoninternal.AccessFilters
import gsoninternal.EnumConstructor
import gsoninternal.ObjectConstructor
import gsonreflect.TypeToken
import gsonreflection.ReflectionUtil
import image.ImageDecoderFactory
import image.ImageRenderer
import mediaaudio.AudioProcessor
import mediautil.Assertions
import metadata.MetadataRenderer
import methodresult.MethodCallResult
import motion.CameraMotionRenderer
import outcome.Outcome
import player.BufferingListener
import player.CompletionListener
import player.ErrorListener
import player.LoadCompleteListener
import player.PlayerWrapper
import player.PreparedListener
import player.SeekCompleteListener
import player.SoundPoolWrapper
import player.WrappedPlayer
import recaptcha.RecaptchaState
import source.Source
import support.BasicMessageChannel
import support.ConfigurationQueue
import support.ErrorObjectConstructor
import support.ReflectiveObjectConstructor
import text.TextRenderer
import textinput.InputMethodHandler
import upstream.BaseSourceFactory
import video.MediaCodecVideoRenderer
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer
import java.util.Collections
import java.util.EnumMap
import java.util.EnumSet
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap

// Multi-purpose callback and handler; the behaviour of most members is selected by [kind].
class ResultSink: Reply<Any?>, BinaryMessageHandler, Continuation<Any?, Any?>, OnCompleteListener<Any?>, CredentialManagerCallback<Any?, Any?>, PlayerWrapper, DataSourceFactory
{
    // Static helpers and shared state
companion object
{
    @JvmField
    var sharedInstance: SharedComponent? = null

    // Builds the text-input editing state as a map. The text goes in unchanged, even when null,
    // and each selection and composing pair is written by MapFields.putPair under the two key
    // names given.
    @JvmStatic
    fun editingStateMap(text: String?, selectionBase: Int, selectionExtent: Int, composingBase: Int, composingExtent: Int):
            HashMap<String, Any?>
    {
        val map = HashMap<String, Any?>()
        map["text"] = text
        MapFields.putPair(selectionBase, map, "selectionBase", selectionExtent, "selectionExtent")
        MapFields.putPair(composingBase, map, "composingBase", composingExtent, "composingExtent")

        return map
    }

    // Returns null when the type can be instantiated, and a message otherwise. Interfaces are
    // checked first because a Java interface also carries the abstract modifier, so without that
    // order an interface would get the abstract-class message.
    @JvmStatic
    fun instantiationError(type: Class<*>): String?
    {
        val modifiers = type.modifiers
        if (Modifier.isInterface(modifiers))
        {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + type.name
        }
        if (Modifier.isAbstract(modifiers))
        {
            return ("Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: "
                    + type.name + "\nSee " + "https://github.com/google/gson/blob/main/Troubleshooting.md#" + "r8-abstract-class")
        }
        return null
    }
}

// Most overridden callbacks branch on this value, and their else branches take every value not
// listed. For example, onMessage treats any kind other than 7 as a method-channel dispatch, and
// onComplete treats any kind other than 17 as the reCAPTCHA activity.
@JvmField
var kind = 0
// The meaning depends on kind. Constructors differ in which argument they put here, so check the
// one used before casting.
@JvmField
var owner: Any? = null
// Like owner, this is typed per kind. Some constructors leave it null, and unmodifiableMap relies
// on that null to build its cache lazily.
@JvmField
var payload: Any? = null

// Only kind is set, and owner and payload stay null until written through the public fields.
constructor(kind: Int)
{
    this.kind = kind
}

// The Boolean is never read. Here first goes into owner and second into payload, the reverse of
// the (kind, first, second) constructor.
constructor(first: Any?, second: Any?, kind: Int, handler: Boolean)
{
    this.kind = kind
    this.owner = first
    this.payload = second
}

// onMessage uses this constructor as ResultSink(6, this, reply), which leaves the channel sink in
// payload and the BinaryReply in owner. That is exactly the layout the else branch of reply reads.
constructor(kind: Int, first: Any?, second: Any?)
{
    this.kind = kind
    this.payload = first
    this.owner = second
}

// The pattern starts as (0, 0) and is stored next to the CryptoInfo in payload.
constructor(cryptoInfo: MediaCodec.CryptoInfo)
{
    kind = 28
    owner = cryptoInfo
    payload = MediaCodec.CryptoInfo.Pattern(0, 0)
}

// Only kinds 27 and 29 are kept as given.
constructor(context: Context, kind: Int)
{
    this.kind = kind

    when (kind)
    {
        27 ->
        {
            this.owner = context
            this.payload = null
        }
        29 ->
        {
            this.owner = context
            this.payload = CodecFactory(context, 0.toByte())
        }
        else ->
        {
            // Any other kind is rewritten to 25 so that kind matches what owner and payload now
            // hold, which is the layout createDataSource casts. For example, passing kind 5 yields
            // a kind-25 instance.
            this.kind = 25
            this.owner = context.applicationContext
            this.payload = BaseSourceFactory(1)
        }
    }
}

// Exactly one of owner and payload ends up non-null, and which one shows the transport: a platform
// Messenger goes in owner, a MessengerCompat in payload.
@Throws(RemoteException::class)
constructor(binder: IBinder)
{
    kind = 13

    val interfaceDescriptor = binder.interfaceDescriptor
    if (interfaceDescriptor == "android.os.IMessenger")
    {
        owner = Messenger(binder)
        payload = null
    }
    else
    {
        if (interfaceDescriptor == "com.google.android.gms.iid.IMessengerCompat")
        {
            payload = MessengerCompat(binder)
            owner = null
        }
        else
        {
            // An unknown descriptor is logged and then rejected with RemoteException, so no
            // half-built instance is returned.
            Log.w("MessengerIpcClient",
                "Invalid interface descriptor: $interfaceDescriptor")
            throw RemoteException()
        }
    }
}

// Same layout as the default branch of the Context constructor, but the caller supplies the source
// factory.
constructor(context: Context, sourceFactory: BaseSourceFactory)
{
    kind = 25
    owner = context.applicationContext
    payload = sourceFactory
}

constructor(messenger: BinaryMessenger, suffix: String)
{
    kind = 21
    owner = messenger
    // An empty suffix stays empty; otherwise a dot is prefixed, so "cam" becomes ".cam".
    payload = if (suffix.isEmpty()) "" else ".$suffix"
}

// Unlike the Context constructor, kind is kept as passed even in the else branch.
constructor(messenger: EngineMessenger, kind: Int)
{
    this.kind = kind

    when (kind)
    {
        1 -> {
                // The handler gets this before the channel exists, and owner holds the channel
                // before its handler is attached.
                val handler = PlatformViewsHandler(this, 0)
                val channel = MethodChannel(messenger, "flutter/platform_views", StandardMethodCodec.INSTANCE, null)
                owner = channel
                channel.setMethodCallHandler(handler)
            }
        4 -> {
                val handler = InputMethodHandler(this, 5)
                val channel = MethodChannel(messenger, "flutter/textinput", JSONMethodCodec.INSTANCE, null)
                owner = channel
                channel.setMethodCallHandler(handler)
            }
        else -> {
                val handler = ChannelHandler(this)
                val channel = MethodChannel(messenger, "flutter/platform_views_2", StandardMethodCodec.INSTANCE, null)
                owner = channel
                channel.setMethodCallHandler(handler)
            }
    }
}

// The channel is not stored in any field. Only the PackageManager is kept in owner, and the
// handler reaches this instance through DispatchHandler.
constructor(messenger: EngineMessenger, packageManager: PackageManager)
{
    kind = 2

    val handler = DispatchHandler(this, 4)
    owner = packageManager
    val channel = MethodChannel(messenger, "flutter/processtext", StandardMethodCodec.INSTANCE, null)
    channel.setMethodCallHandler(handler)
}

// All five MediaPlayer listeners report to the wrapped player, and the audio attributes are
// applied before the player is stored in payload, where every PlayerWrapper method reads it.
constructor(wrappedPlayer: WrappedPlayer)
{
    kind = 23
    owner = wrappedPlayer

    val player = MediaPlayer()

    player.setOnPreparedListener(PreparedListener(wrappedPlayer))
    player.setOnCompletionListener(CompletionListener(wrappedPlayer))
    player.setOnSeekCompleteListener(SeekCompleteListener(wrappedPlayer))
    player.setOnErrorListener(ErrorListener(wrappedPlayer))
    player.setOnBufferingUpdateListener(BufferingListener(wrappedPlayer))

    player.setAudioAttributes(wrappedPlayer.audioContext.buildAttributes())
    payload = player
}

// Payload stays null so that unmodifiableMap builds its snapshot on first access.
constructor()
{
    kind = 26
    owner = HashMap<Any, Any>()
}

// Payload maps AudioAttributes to SoundPoolWrapper and is filled by getOrCreateSoundPool.
constructor(logHandler: LogHandler)
{
    kind = 24
    owner = logHandler
    payload = HashMap<Any, Any>()
}

constructor(cardView: CardView)
{
    kind = 20
    payload = cardView
}

// Builds the extras Bundle for a provider sign-in. The app is checked as not deleted before each
// read of its options and name.
constructor(providerId: String, auth: FirebaseAuth)
{
    kind = 15

    val bundle = Bundle()
    owner = bundle
    val customParams = Bundle()
    // customParams is the same Bundle object stored under the custom-params key. Entries written
    // later through addCustomParameters therefore land inside it.
    payload = customParams

    val app = auth.a
    app.checkNotDeleted()
    bundle.putString("com.google.firebase.auth.KEY_API_KEY", app.options.apiKey)
    bundle.putString("com.google.firebase.auth.KEY_PROVIDER_ID", providerId)
    bundle.putBundle("com.google.firebase.auth.KEY_PROVIDER_CUSTOM_PARAMS", customParams)
    bundle.putString("com.google.firebase.auth.internal.CLIENT_VERSION", zzafc.zza().zzb())
    bundle.putString("com.google.firebase.auth.KEY_TENANT_ID", auth.b())
    val currentApp = auth.a
    currentApp.checkNotDeleted()
    bundle.putString("com.google.firebase.auth.KEY_FIREBASE_APP_NAME", currentApp.name)
    bundle.putString("com.google.firebase.auth.KEY_CUSTOM_AUTH_DOMAIN", auth.B)
}

// The handler's listener is pointed back at this instance through DispatchHandler(this, 8), so
// owner, payload and the handler reference each other.
constructor(componentOwner: ComponentOwner, handler: ChannelHandler)
{
    kind = 10
    owner = componentOwner
    payload = handler
    handler.listener = DispatchHandler(this, 8)
}

// DataSourceFactory
override fun createDataSource(): DataSource
{
    // Needs the kind-25 layout. Each call builds a new DefaultDataSource around a new source from
    // the stored factory.
    return DefaultDataSource(owner as Context, (payload as BaseSourceFactory).createSource())
}

// CredentialManagerCallback
override fun onResult(response: Any?)
{
    // The callback receives either a failure or an Outcome wrapping the credential data, and each
    // path invokes it once.
    val result = response as GetCredentialResponse
    val callback = owner as ResultCallback
    val credential = result.credential

    // If the credential is not a Google ID token credential, report an unexpected type and return.
    if (credential !is CustomCredential || credential.type != "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
    {
        CallbackResults.fail(callback, CredentialError(CredentialErrorCode.UNEXPECTED_CREDENTIAL_TYPE, "Unexpected credential type: $credential", null))
        return
    }

    // Reads the ID-token fields from the credential's data Bundle. A missing profile picture URI
    // is passed on as null, not as a string.
    val idToken = IdTokenCredentials.fromBundle(credential.data)
    val pictureUri = idToken.profilePictureUri
    val authenticationCredential =
        CredentialResponse(IdTokenCredentialData(idToken.displayName, idToken.familyName, idToken.givenName, idToken.id, idToken.idToken, pictureUri?.toString()))

    callback.invoke(Outcome(authenticationCredential))
}

// CredentialManagerCallback
override fun onError(error: Any?)
{
    // Maps each known GetCredentialException subclass to its error code, and any other subclass to
    // UNKNOWN. The exception message is passed through even if it is null.
    val e = error as GetCredentialException

    val type =
        when (e) {
            is GetCredentialCancellationException -> CredentialErrorCode.CANCELED
            is GetCredentialInterruptedException -> CredentialErrorCode.INTERRUPTED
            is GetCredentialProviderConfigurationException -> CredentialErrorCode.PROVIDER_CONFIGURATION_ISSUE
            is GetCredentialUnsupportedException -> CredentialErrorCode.UNSUPPORTED
            is NoCredentialException -> CredentialErrorCode.NO_CREDENTIAL
            else -> CredentialErrorCode.UNKNOWN
        }

    CallbackResults.fail(owner as ResultCallback, CredentialError(type, e.message, null))
}

// BinaryMessageHandler
override fun onMessage(buffer: ByteBuffer, reply: BinaryReply)
{
    // Kind 7 expects owner to be a MessageHandler and payload a BasicMessageChannel. Every other
    // kind expects owner to be a MethodChannel and payload a MethodCallHandler.
    when (kind)
    {
        7 -> {
                val channel = payload as BasicMessageChannel<*>

                // The handler's reply is wrapped in a kind-6 ResultSink, whose reply method
                // encodes the answer with this channel's codec before passing it to the raw
                // BinaryReply.
                try
                {
                    (owner as MessageHandler<Any?>).onMessage(
                        (channel.codec as MessageCodec<Any?>).decodeMessage(buffer),
                        ResultSink(6, this, reply))
                }
                catch (e: RuntimeException)
                {
                    Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
                    // A handler failure is logged and still answered with null, so the sender gets
                    // a reply.
                    reply.reply(null)
                }
            }
        else -> {
                val channel = owner as MethodChannel
                val codec = channel.codec
                // Decoding happens outside the try, so a malformed call is not turned into an
                // error reply and the exception propagates.
                val call = codec.decodeMethodCall(buffer)

                try
                {
                    (payload as MethodCallHandler).onMethodCall(call, MethodCallResult(2, this, reply))
                }
                catch (e: RuntimeException)
                {
                    Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
                    // The error reply carries the exception message and stack trace, encoded by
                    // the channel codec's c method.
                    reply.reply(codec.c(e.message, Log.getStackTraceString(e)))
                }
            }
    }
}

// Reply
override fun reply(message: Any?)
{
    // Kind 3 removes the sent configuration from the shared queue. Every other kind acts as the
    // reply wrapper built by onMessage for kind 7.
    when (kind)
    {
        3 -> {
                val configurationQueue = payload as ConfigurationQueue
                val queue = configurationQueue.queue as ConcurrentLinkedQueue<SentConfiguration>
                val sent = owner as SentConfiguration
                queue.remove(sent)

                if (queue.isNotEmpty())
                {
                    Log.e("SettingsChannel", "The queue becomes empty after removing config generation ${sent.generationNumber}")
                    return
                }
            }
        else -> {
                // Payload is the kind-7 sink, and its payload holds the channel whose codec
                // encodes the message.
                val handler = payload as ResultSink
                (owner as BinaryReply).reply(((handler.payload as BasicMessageChannel<*>).codec as MessageCodec<Any?>).encodeMessage(message))
            }
    }
}

// PlayerWrapper
override fun reset()
{
    (payload as MediaPlayer).reset()
}

// MediaPlayer only accepts a new data source from the idle state, so the player is reset before
// the source is applied.
override fun setSource(source: Source)
{
    reset()
    source.setForMediaPlayer(payload as MediaPlayer)
}

// Returns at once; completion reaches the wrapped player through the PreparedListener attached in
// the constructor.
override fun prepare()
{
    (payload as MediaPlayer).prepareAsync()
}

override fun start()
{
    // Playback is started by applying the wrapped player's current rate through setSpeed, not by
    // a direct start call.
    setSpeed((owner as WrappedPlayer).rate)
}

// The position is in milliseconds and goes straight to MediaPlayer.seekTo.
override fun seekTo(millis: Int)
{
    (payload as MediaPlayer).seekTo(millis)
}

// Reads the current position in milliseconds from the MediaPlayer.
override val position: Int?
    get() = (payload as MediaPlayer).currentPosition

override fun pause()
{
    (payload as MediaPlayer).pause()
}

override fun stop()
{
    (payload as MediaPlayer).stop()
}

// The player is reset before it is released, and it must not be used afterwards.
override fun release()
{
    val player = payload as MediaPlayer
    player.reset()
    player.release()
}

override fun setVolume(leftVolume: Float, rightVolume: Float)
{
    (payload as MediaPlayer).setVolume(leftVolume, rightVolume)
}

// MediaPlayer reports -1 when no duration is available, and that becomes null here.
override val duration: Int?
    get()
    {
        val millis = (payload as MediaPlayer).duration
        return if (millis == -1) null else millis
    }

// True for both an unknown and an empty duration. For example, a MediaPlayer duration of -1 gives
// null, and the result is true.
override fun isZeroDuration(): Boolean
{
    val duration = duration
    return null == duration || 0 == duration
}

override fun setLooping(looping: Boolean)
{
    (payload as MediaPlayer).isLooping = looping
}

// Copies the current playback params with only the speed changed. On MediaPlayer, applying a
// non-zero speed also starts playback, which is why start goes through here.
override fun setSpeed(speed: Float)
{
    val player = payload as MediaPlayer
    player.playbackParams = player.playbackParams.setSpeed(speed)
}

// Stores the given padding in d, then passes it to CardView.a with the content padding in c added
// per side. For example, left 4 plus content left 2 gives 6.
fun setCardPadding(left: Int, top: Int, right: Int, bottom: Int)
{
    val cardView = payload as CardView
    cardView.d.set(left, top, right, bottom)
    val contentPadding = cardView.c
    CardView.a(
        cardView,
        left + contentPadding.left,
        top + contentPadding.top,
        right + contentPadding.right,
        bottom + contentPadding.bottom)
}

// Keeps at most one SoundPool for each distinct set of attributes. If a pool for those attributes
// exists, it returns without creating another, and it returns nothing either way.
fun getOrCreateSoundPool(audioContext: AudioContext)
{
    val attributes = audioContext.buildAttributes()
    val pools = payload as HashMap<AudioAttributes, SoundPoolWrapper>

    if (pools.containsKey(attributes))
    {
        return
    }

    // Each new pool allows up to 32 streams playing at once.
    val pool = SoundPool.Builder()
        .setAudioAttributes(attributes)
        .setMaxStreams(32)
        .build()

    (owner as LogHandler).handleLog("Create SoundPool with $attributes")
    val wrapper = SoundPoolWrapper(pool)
    // The load listener gets both this instance and the wrapper.
    pool.setOnLoadCompleteListener(LoadCompleteListener(this, wrapper))

    pools.put(attributes, wrapper)
}

// The attributes are always reapplied. A partial wake lock is set only when stayAwake is true;
// otherwise the wake mode already on the player is left as it is.
override fun configureAttributes(audioContext: AudioContext)
{
    val player = payload as MediaPlayer
    player.setAudioAttributes(audioContext.buildAttributes())

    if (audioContext.stayAwake)
    {
        player.setWakeMode((owner as WrappedPlayer).ref.context.applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
    }
}

// Returns renderers in a fixed order: video, audio, text, metadata, camera motion, image. It needs
// the kind-29 layout, with the Context in owner and the CodecFactory in payload.
fun createRenderers(handler: Handler, videoListener: ComponentListener, audioListener: ComponentListener, textOutput: ComponentListener, metadataOutput: ComponentListener): Array<Renderer>
{
    val list = ArrayList<Renderer>()
    val context = owner as Context
    val codecFactory = payload as CodecFactory
    list.add(MediaCodecVideoRenderer(context, codecFactory, handler, videoListener))

    val builder = AudioSinkBuilder(context)
    // The builder can build only once, so its flag is checked and then set before the sink is
    // made.
    Assertions.checkState(!builder.buildCalled)
    builder.buildCalled = true
    // Missing defaults are filled in: an audio processor chain with no processors and an
    // OffloadSupportProvider for this context.
    if (null == builder.audioProcessorChain)
    {
        builder.audioProcessorChain = DefaultAudioProcessorChain(*arrayOf<AudioProcessor>())
    }
    if (null == builder.offloadSupportProvider)
    {
        builder.offloadSupportProvider = OffloadSupportProvider(context, 5)
    }
    val audioSink = DefaultAudioSink(builder)

    list.add(MediaCodecAudioRenderer(owner as Context, codecFactory, handler, audioListener, audioSink))
    // The text and metadata renderers get the handler's looper.
    list.add(TextRenderer(textOutput, handler.looper))
    list.add(MetadataRenderer(metadataOutput, handler.looper))
    list.add(CameraMotionRenderer())
    list.add(ImageRenderer(ImageDecoderFactory.DEFAULT))

    return list.toTypedArray()
}

// Payload is the same Bundle nested under the custom-params key, so these entries appear in the
// sign-in extras. A key written twice keeps the last value.
fun addCustomParameters(map: Map<String, String>)
{
    for (e in map)
    {
        (payload as Bundle).putString(e.key, e.value)
    }
}

// The getter is synchronized, so concurrent first calls build a single snapshot. Later changes to
// the owner map are not reflected because the copy is cached in payload.
@get:Synchronized
val unmodifiableMap: Map<String, String>
    get()
    {
        if (null == payload)
        {
            payload = Collections.unmodifiableMap(HashMap(owner as HashMap<String, String>))
        }

        return payload as Map<String, String>
    }

// Tries each source in turn: registered instance creators, EnumSet and EnumMap, a no-arg
// constructor, collection and map interfaces, and finally an error or a reflective constructor on
// the raw type.
fun createConstructor(token: TypeToken<*>): ObjectConstructor
{
    val type = token.type
    val rawType = token.rawType
    val instanceCreators = owner as HashMap<Any?, Any?>

    if (null != instanceCreators[type])
    {
        throw ClassCastException()
    }

    if (null != instanceCreators[rawType])
    {
        throw ClassCastException()
    }

    // Any EnumSet subtype matches the first case, but only the exact EnumMap class matches the
    // second.
    val enumConstructor =
        when {
            EnumSet::class.java.isAssignableFrom(rawType) -> EnumConstructor(type, 0)
            EnumMap::class.java == rawType -> EnumConstructor(type, 1)
            else -> null
        }

    if (null != enumConstructor)
    {
        return enumConstructor
    }

    AccessFilters.evaluate(payload as ArrayList<*>?)

    // Abstract types skip the no-arg constructor lookup. A missing constructor yields null so that
    // the collection cases are tried next.
    val defaultConstructor =
        if (Modifier.isAbstract(rawType.modifiers))
        {
            null
        }
        else
        {
            try
            {
                val declaredConstructor = rawType.getDeclaredConstructor()

                // If the constructor cannot be made accessible, the failure is not thrown here; it
                // is wrapped in an ErrorObjectConstructor carrying the message.
                val errorMessage =
                    try
                    {
                        declaredConstructor.setAccessible(true)
                        null
                    }
                    catch (e: Exception)
                    {
                        ("Failed making constructor '" + ReflectionUtil.describeConstructor(declaredConstructor)
                                + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: "
                                + e.message + ReflectionUtil.troubleshootingSuffix(e))
                    }

                if (null != errorMessage)
                {
                    ErrorObjectConstructor(errorMessage, 3)
                }
                else
                {
                    ReflectiveObjectConstructor(declaredConstructor, 14)
                }
            }
            catch (ex: NoSuchMethodException)
            {
                null
            }
        }

    if (null != defaultConstructor)
    {
        return defaultConstructor
    }

    // Within collections, subinterfaces are tested before their parents, for example SortedSet
    // before Set, so each type gets the most specific variant.
    val collectionConstructor =
        if (Collection::class.java.isAssignableFrom(rawType))
        {
            when {
                SortedSet::class.java.isAssignableFrom(rawType) -> CollectionConstructor(13)
                Set::class.java.isAssignableFrom(rawType) -> CollectionConstructor(14)
                Queue::class.java.isAssignableFrom(rawType) -> CollectionConstructor(15)
                else -> CollectionConstructor(16)
            }
        }
        else
        {
            if (!Map::class.java.isAssignableFrom(rawType))
            {
                null
            }
            else if (ConcurrentNavigableMap::class.java.isAssignableFrom(rawType))
            {
                CollectionConstructor(17)
            }
            else if (ConcurrentMap::class.java.isAssignableFrom(rawType))
            {
                CollectionConstructor(18)
            }
            else if (SortedMap::class.java.isAssignableFrom(rawType))
            {
                CollectionConstructor(19)
            }
            else if (type !is ParameterizedType || String::class.java.isAssignableFrom(TypeToken<Any?>(type.actualTypeArguments[0]).rawType))
            {
                CollectionConstructor(12)
            }
            else
            {
                CollectionConstructor(20)
            }
        }

    if (null != collectionConstructor)
    {
        return collectionConstructor
    }

    // Interfaces and abstract classes get an error constructor. Any other type gets a reflective
    // constructor on the raw type.
    val errorMessage = instantiationError(rawType)
    return if (null != errorMessage) ErrorObjectConstructor(errorMessage, 2) else ReflectiveObjectConstructor(rawType, 15)
}

// Auth
override fun onComplete(task: Task<Any?>)
{
    // Kind 17 serves the generic IDP activity and every other kind serves the reCAPTCHA activity.
    // Both branches expect the activity in owner, the application id in payload and a Uri as the
    // task result.
    when (kind)
    {
        17 -> {
                val activity = owner as GenericIdpActivity
                val applicationId = payload as String

                // If no activity can handle a VIEW intent, the activity and application id are
                // handed to zzaer.zzb and nothing is opened.
                if (null == activity.packageManager.resolveActivity(
                        Intent("android.intent.action.VIEW"),
                        0))
                {
                    Log.e("GenericIdpActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                    zzaer.zzb(activity, applicationId)
                    return
                }

                val services =
                    activity.packageManager.queryIntentServices(
                        Intent("android.support.customtabs.action.CustomTabsService"),
                        0)

                // With no Custom Tabs service installed, the link opens in a plain browser intent
                // tagged with the application id.
                if (services.isNullOrEmpty())
                {
                    val browserIntent =
                        Intent("android.intent.action.VIEW", task.result as Uri)
                    browserIntent.putExtra("com.android.browser.application_id", applicationId)

                    Log.i("GenericIdpActivity", "Opening IDP Sign In link in a browser window.")
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(browserIntent)
                }
                else
                {
                    // Only the reCAPTCHA branch adds the no-history and new-task flags to the
                    // custom tab intent; this branch does not.
                    val customTabsIntent = CustomTabsIntentBuilder().build()

                    Log.i("GenericIdpActivity", "Opening IDP Sign In link in a custom chrome tab.")
                    customTabsIntent.intent.data = task.result as Uri
                    ContextCompat.startActivity(activity, customTabsIntent.intent, customTabsIntent.startAnimationBundle)
                }
            }
        else -> {
                val activity = owner as RecaptchaActivity
                val applicationId = payload as String

                if (null == activity.packageManager.resolveActivity(
                        Intent("android.intent.action.VIEW"),
                        0))
                {
                    Log.e("RecaptchaActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                    zzaer.zzb(activity, applicationId)
                    return
                }

                val services =
                    activity.packageManager.queryIntentServices(
                        Intent("android.support.customtabs.action.CustomTabsService"),
                        0)

                if (services.isNullOrEmpty())
                {
                    val browserIntent =
                        Intent("android.intent.action.VIEW", task.result as Uri)
                    browserIntent.putExtra("com.android.browser.application_id", applicationId)

                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(browserIntent)
                }
                else
                {
                    val customTabsIntent = CustomTabsIntentBuilder().build()

                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    customTabsIntent.intent.data = task.result as Uri
                    ContextCompat.startActivity(activity, customTabsIntent.intent, customTabsIntent.startAnimationBundle)
                }
            }
    }
}

// Kind 14 continues an RPC, kind 16 exchanges a token, and any other kind turns a site-key lookup
// into a reCAPTCHA client task.
override fun then(task: Task<Any?>): Any?
{
    when (kind)
    {
        14 -> {
                val rpc = owner as RpcClient
                val request = payload as Bundle

                // If the task failed, has no Bundle, or lacks the "google.messenger" key, the
                // incoming task itself is returned as the result.
                if (!task.isSuccessful ||
                    null == task.result as Bundle? ||
                    !(task.result as Bundle?)!!.containsKey("google.messenger"))
                {
                    // Return task unchanged
                    return task
                }

                // Otherwise the stored request is sent and the success continuation runs on the
                // direct executor.
                return rpc.sendRequest(request).onSuccessTask(RpcExecutors.DIRECT, RpcContinuations.DEFAULT)
            }
        16 -> {
                val result = task.result as TokenResult
                val user = payload as InternalUser

                // The FirebaseAuth instance is found by the user's app name. A tenant id, when
                // present, is copied onto the request before the call.
                val firebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance(user.appName))
                val request = owner as AuthRequest
                val fcmToken = result.token

                // Both checks throw if the token is null or empty, so the call below always gets a
                // token.
                Preconditions.checkNotNull(fcmToken)
                Preconditions.checkNotEmpty(fcmToken)
                val tenantId = firebaseAuth.i
                if (null != tenantId)
                {
                    request.tenantId = tenantId
                }

                return firebaseAuth.e.zza(firebaseAuth.a, request, fcmToken)
            }
        else -> {
                return if (!task.isSuccessful)
                {
                    // A failed lookup becomes a failed task with AuthTaskException carrying the
                    // original message. Both checks throw if the exception or its message is null.
                    val exception = Preconditions.checkNotNull(task.exception)
                    val message = Preconditions.checkNotNull(exception.message)
                    Tasks.forException<RecaptchaTasksClient>(AuthTaskException(message))
                }
                else
                {
                    val result = task.result as zzahs
                    val siteKey = result.zza()

                    // The site key is checked with zzac.zzc, and one that check flags is reported
                    // as missing for the tenant held in owner.
                    if (zzac.zzc(siteKey))
                    {
                        Tasks.forException<RecaptchaTasksClient>(AuthTaskException("No Recaptcha Enterprise siteKey configured for tenant/project ${owner as String?}"))
                    }
                    else
                    {
                        // Only a site key made of four '/'-separated parts is accepted; the last part is used.
                        val parts = zzt.zza('/').zza(siteKey)
                        // For example, "a/b/c/d" gives "d", while "a/b" gives null and is reported
                        // as an invalid format.
                        val siteKeyId = if (4 == parts.size) parts[3] else null

                        if (TextUtils.isEmpty(siteKeyId))
                        {
                            Tasks.forException<RecaptchaTasksClient>(Exception("Invalid siteKey format $siteKey"))
                        }
                        else
                        {
                            if (Log.isLoggable("RecaptchaHandler", Log.INFO))
                            {
                                Log.i("RecaptchaHandler", "Successfully obtained site key for tenant " + owner as String?)
                            }

                            val state = payload as RecaptchaState
                            val app = state.app
                            app.checkNotDeleted()
                            val application = app.applicationContext as Application
                            val clientTask = Recaptcha.fetchTaskClient(application, siteKeyId!!)

                            // The config and the client task keyed by tenant are written together
                            // under the state lock, so readers never see one without the other.
                            synchronized(state.lock)
                            {
                                state.config = result
                                state.clients[owner as String?] = clientTask
                            }

                            clientTask
                        }
                    }
                }
            }
    }
}

override fun toString(): String
{
    return when (kind)
    {
        // Kind 9 shows the contents of the owner map; every other kind uses the default Object
        // text.
        9 -> (owner as HashMap<*, *>).toString()
        else -> super.toString()
    }
}
}
