/*
 * Declares a marker type for initializers and a factory that returns an array of them.
 */
package startup

interface Initializer

interface InitializerFactory {
    fun createInitializers(): Array<Initializer>
}
