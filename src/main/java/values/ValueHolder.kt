/*
 * Wraps a single untyped value, which may be null, in a final field.
 */
package values

class ValueHolder(@JvmField val value: Any?)
