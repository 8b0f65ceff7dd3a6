/*
 * Implements several unrelated callback interfaces in one class and chooses the behaviour of some
 * methods from interfaceType, which is fixed at construction. reply and onMessage each serve two
 * message channels: an interfaceType of 26 (reply) or 27 (onMessage) takes the first branch, and
 * every other value takes the second. createInitializers maps 21 to 24 to one dedicated
 * initializer and any other value to a composite one. onCompleted, apply, then and invoke ignore
 * interfaceType. No instance state beyond interfaceType is kept; each method reads only its
 * argument and shared singletons.
 */
package app.dispatch

import initializers.ComponentInitializer
import initializers.CompositeInitializer
import initializers.ConfigInitializer
import initializers.ExtensionInitializer
import initializers.ProcessInitializer
import initializers.StartupInitializer

import transport.DataTransportUtils
import transport.DefaultScheduler

import android.os.Message
import android.util.Log

import channel.PigeonConstants
import crashshield.CrashShield
import features.FeatureCallback
import functions.Transform
import logging.Logger
import media.ListenerEvent
import media.TimeoutPolicy
import messaging.MessageHandler
import messaging.Reply
import parsing.MetadataParser
import replies.ReplyHandler
import reports.CrashReport
import startup.Initializer
import startup.InitializerFactory
import subtitles.SubtitleParsers
import tracking.FlagController
import values.ValueHolder
import webview.PigeonException

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException

/**
 * A general-purpose callback dispatcher.
 * Each instance handles a different group of callback types, identified by interfaceType.
 */
class MultiCallbackAdapter(@JvmField val interfaceType: Int) :
    ListenerEvent<AnalyticsListener>,
    Continuation<CrashReport, Boolean>,
    FeatureCallback,
    Transform<Any?, Any?>,
    InitializerFactory,
    Reply<Any?>,
    MessageHandler<Any?> {

    /**
     * The owner argument is discarded; only interfaceType is stored, so both constructors build
     * equivalent instances.
     */
    constructor(owner: Any?, interfaceType: Int) : this(interfaceType)

    /**
     * Sets the tracking flag to the reported feature state.
     */
    override fun onCompleted(enabled: Boolean) {
        // Both branches run the same guarded write and differ only in the value stored. When
        // isObjectCrashing reports true for FlagController, the flag is left unchanged. Any
        // throwable from the write is handed to CrashShield.handleThrowable instead of propagating
        // to the caller.
        if (enabled) {
            if (!CrashShield.isObjectCrashing(FlagController::class.java)) {
                try {
                    FlagController.enabled.set(true)
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(e, FlagController::class.java)
                }
            }
        } else {
            if (!CrashShield.isObjectCrashing(FlagController::class.java)) {
                try {
                    FlagController.enabled.set(false)
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(e, FlagController::class.java)
                }
            }
        }
    }

    /**
     * Handles the reply to a pigeon_newInstance call.
     */
    override fun reply(result: Any?) {
        // Only the channel name in the connection error differs between the branches: 26 reports
        // the Message channel, and any other interfaceType reports the Certificate channel.
        when (interfaceType) {
            26 -> {
                // A List reply with more than one element is read as an error triple of code,
                // message and details and passed to MetadataParser.failure. A list of zero or one
                // element is treated as success and ignored. Any non-list reply, null included, is
                // reported as a channel connection error.
                if (result is List<*>) {
                    if (result.size > 1) {
                        val code = result[0] as String
                        val message = result[1] as String
                        // details may be null through the String? cast; code and message must be
                        // non-null Strings or the casts throw ClassCastException.
                        val details = result[2] as String?
                        MetadataParser.failure(PigeonException(code, message, details))
                    }
                } else {
                    PigeonConstants.error(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        ""
                    )
                }
            }

            else -> {
                // Same envelope handling as the first branch; only the error text names a
                // different channel.
                if (result is List<*>) {
                    if (result.size > 1) {
                        val code = result[0] as String
                        val message = result[1] as String
                        val details = result[2] as String?
                        MetadataParser.failure(PigeonException(code, message, details))
                    }
                } else {
                    PigeonConstants.error(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        ""
                    )
                }
            }
        }
    }

    /**
     * The listener callbacks for these events are no-ops.
     */
    override fun invoke(listener: AnalyticsListener) {
    }

    /**
     * The argument must be a ValueHolder. Any other value, null included, makes the cast throw
     * before wrap is reached.
     */
    override fun apply(value: Any?): Any? {
        return DataTransportUtils.wrap((value as ValueHolder).value)
    }

    /**
     * Logs the enqueue result and deletes the report file; returns whether the report was enqueued.
     */
    override fun then(task: Task<CrashReport>): Boolean {
        // success reflects only whether the enqueue task succeeded. A report that was enqueued but
        // whose file could not be deleted still returns true and only logs a warning.
        val success: Boolean
        if (task.isSuccessful) {
            val report = task.result
            val logger = Logger.instance
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.sessionId)
            val reportFile = report.file
            // The file is deleted only on the success path, so a failed enqueue leaves the report
            // file on disk.
            val deleted = reportFile.delete()
            success = true
            if (deleted) {
                logger.debug("Deleted report file: " + reportFile.path)
            } else {
                logger.warn("Crashlytics could not delete report file: " + reportFile.path, null)
            }
        } else {
            Log.w(
                "FirebaseCrashlytics",
                "Crashlytics report could not be enqueued to DataTransport",
                task.exception
            )
            success = false
        }
        return success
    }

    /**
     * Returns the initializers for the given type.
     */
    override fun createInitializers(): Array<Initializer> {
        // Every branch returns a one-element array, built fresh on each call.
        return when (interfaceType) {
            21 -> arrayOf<Initializer>(ConfigInitializer())
            22 -> arrayOf<Initializer>(ExtensionInitializer())
            23 -> arrayOf<Initializer>(ProcessInitializer(0))
            24 -> arrayOf<Initializer>(StartupInitializer())
            else -> {
                // The fallback composite initializer receives a new TimeoutPolicy, a
                // ComponentInitializer bound to the shared DefaultScheduler, and the unsupported
                // subtitle parser.
                val timeoutPolicy = TimeoutPolicy(0L)
                val componentInitializer = ComponentInitializer(0, DefaultScheduler.instance)
                val subtitleParser = SubtitleParsers.unsupported
                arrayOf<Initializer>(
                    CompositeInitializer(1, 1, subtitleParser, timeoutPolicy, componentInitializer)
                )
            }
        }
    }

    /**
     * Handles an incoming platform message and sends the wrapped result back.
     */
    override fun onMessage(message: Any?, reply: ReplyHandler) {
        // The message must be a List whose first element is an android Message when interfaceType
        // is 27, or a Certificate for any other value. Otherwise the cast throws outside the try
        // block and no reply is sent.
        when (interfaceType) {
            27 -> {
                val androidMessage = (message as List<*>)[0] as Message
                // On success the reply is a one-element list holding null. Any throwable becomes a
                // three-element list instead: a PigeonException contributes its own code,
                // errorMessage and details, while any other throwable contributes its simple class
                // name, its toString, and its cause followed by the stack trace.
                val resultList: List<*> = try {
                    androidMessage.sendToTarget()
                    listOf(null)
                } catch (throwable: Throwable) {
                    if (throwable is PigeonException) {
                        listOf(throwable.code, throwable.errorMessage, throwable.details)
                    } else {
                        listOf(
                            throwable.javaClass.simpleName,
                            throwable.toString(),
                            "Cause: ${throwable.cause}, Stacktrace: ${Log.getStackTraceString(throwable)}"
                        )
                    }
                }
                // reply.reply is reached once on both the success and the failure path.
                reply.reply(resultList)
            }

            else -> {
                val certificate = (message as List<*>)[0] as Certificate
                val result: List<*> = try {
                    // CertificateEncodingException is rewrapped so that the outer catch reports
                    // it. The first reply element is then "RuntimeException", and the original
                    // exception appears as the cause in the third element.
                    val encoded: ByteArray = try {
                        certificate.encoded
                    } catch (e: CertificateEncodingException) {
                        throw RuntimeException(e)
                    }
                    // On success the reply is a one-element list holding the certificate's encoded
                    // bytes.
                    listOf(encoded)
                } catch (throwable: Throwable) {
                    if (throwable is PigeonException) {
                        listOf(throwable.code, throwable.errorMessage, throwable.details)
                    } else {
                        listOf(
                            throwable.javaClass.simpleName,
                            throwable.toString(),
                            "Cause: ${throwable.cause}, Stacktrace: ${Log.getStackTraceString(throwable)}"
                        )
                    }
                }
                reply.reply(result)
            }
        }
    }
}
