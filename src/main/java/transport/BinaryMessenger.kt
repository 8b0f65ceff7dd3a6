/*
 * Re-exports the Flutter plugin BinaryMessenger under the transport package name.
 */
package transport

typealias BinaryMessenger = flutterplugin.BinaryMessenger
