/*
 * Supplies ObjectConstructor objects that either throw a stored message on construct or build
 * instances by reflection. Kind 14 calls a no-argument constructor. Any other kind treats the
 * target as a Class and allocates it through sun.misc.Unsafe, so no constructor runs and every
 * field keeps its JVM default value.
 */
package support

import gsoninternal.ObjectConstructor
import gsonreflection.ReflectionUtil
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

// Defers an error until an instance is asked for.
class ErrorObjectConstructor(@JvmField val message: String, @JvmField val kind: Int) : ObjectConstructor {
    /**
     * kind is not read here; each call throws a new RuntimeException with the same message.
     */
    override fun construct(): Any? = throw RuntimeException(message)
}

// Kind 14: target is a no-arg Constructor to call. Kind 15: target is a Class allocated without any constructor.
class ReflectiveObjectConstructor(@JvmField val target: Any, @JvmField val kind: Int) : ObjectConstructor {
    override fun construct(): Any? {
        if (kind == 14) {
            val c = target as Constructor<*>
            try {
                return c.newInstance()
            } catch (e: ReflectiveOperationException) {
                // An InvocationTargetException is unwrapped, so the cause is the exception the
                // constructor itself threw; other reflective failures are kept as they are.
                throw RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describeConstructor(c) + "' with no args",
                    (e as? InvocationTargetException)?.targetException ?: e)
            }
        }
        val type = target as Class<*>
        try {
            // Unsafe is looked up by name and its singleton is read from the private theUnsafe
            // field. Any failure on the way, including a missing class, becomes the
            // RuntimeException below.
            val unsafe = Class.forName("sun.misc.Unsafe")
            val field = unsafe.getDeclaredField("theUnsafe")
            field.isAccessible = true
            return unsafe.getMethod("allocateInstance", Class::class.java).invoke(field.get(null), type)
        } catch (e: Exception) {
            throw RuntimeException("Unable to create an instance of " + type.name
                    + " without a constructor; add a no-args constructor or register an InstanceCreator or a TypeAdapter for it", e)
        }
    }
}
