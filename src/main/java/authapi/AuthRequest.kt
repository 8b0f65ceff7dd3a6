/*
 * Holds a request's reassignable tenant id and a token result; either may be null.
 */
package authapi

class AuthRequest(@JvmField var tenantId: String?)

class TokenResult(@JvmField val token: String?)
