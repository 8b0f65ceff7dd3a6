package functions

/**
 * A fun interface, so a lambda converting A to B fits.
 */
fun interface Transform<A, B> {
    fun apply(value: A): B
}
