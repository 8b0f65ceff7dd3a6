/*
 * An exception that carries only a message, and a user tied to an app name.
 */
package authinternal

class AuthTaskException(message: String) : Exception(message)

class InternalUser(@JvmField val appName: String)
