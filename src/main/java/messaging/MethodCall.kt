/*
 * A method name with its arguments, the three ways a handler can answer it, and aliases that give
 * the flutterplugin channel, codec and handler types names in this package.
 */
package messaging

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}

typealias MethodChannel = flutterplugin.MethodChannel
typealias MethodCallHandler = flutterplugin.MethodCallHandler
typealias StandardMethodCodec = flutterplugin.StandardMethodCodec
typealias JsonMethodCodec = flutterplugin.JSONMethodCodec
typealias MessageHandler<T> = flutterplugin.MessageHandler<T>
typealias Reply<T> = flutterplugin.Reply<T>
