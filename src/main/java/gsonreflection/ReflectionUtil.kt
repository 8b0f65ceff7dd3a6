/*
 * Formats a constructor as its class name followed by its parameter type names, such as Foo(int,
 * java.lang.String) for a class Foo in the default package. A help hint is added only for
 * InaccessibleObjectException.
 */
package gsonreflection

import java.lang.reflect.Constructor
import java.lang.reflect.InaccessibleObjectException

object ReflectionUtil {
    @JvmStatic
    fun describeConstructor(c: Constructor<*>): String =
        c.declaringClass.name + c.parameterTypes.joinToString(", ", "(", ")") { it.typeName }

    // Only a module-access failure gets the troubleshooting link.
    @JvmStatic
    fun troubleshootingSuffix(e: Exception): String =
        if (e is InaccessibleObjectException) "\nSee https://github.com/google/gson/blob/main/Troubleshooting.md#reflection-inaccessible" else ""
}
