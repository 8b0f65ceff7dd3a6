package replies

typealias ReplyResult = messaging.MethodResult
typealias ReplyHandler = flutterplugin.Reply<Any?>
