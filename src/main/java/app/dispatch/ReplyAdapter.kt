/*
 * Gives MultiCallbackAdapter a second name; both names denote the same type.
 */
package app.dispatch

typealias ReplyAdapter = MultiCallbackAdapter
