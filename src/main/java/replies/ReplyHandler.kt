/*
 * Gives the Flutter plugin Reply of untyped values a shorter name in this package.
 */
package replies

typealias ReplyHandler = flutterplugin.Reply<Any?>
