/*
 * Wraps a reflective Type and resolves its raw Class once, at construction. A parameterized type
 * gives its raw class, a generic array gives the array class of its resolved component, and
 * wildcards and type variables resolve through their first bound; any other kind of Type throws.
 */
package gsonreflect

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

class TypeToken<T>(@JvmField val type: Type) {
    @JvmField
    val rawType: Class<*> = rawClass(type)

    private fun rawClass(t: Type): Class<*> = when (t) {
        is Class<*> -> t
        is ParameterizedType -> t.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(rawClass(t.genericComponentType), 0).javaClass
        is WildcardType -> rawClass(t.upperBounds[0])
        is TypeVariable<*> -> rawClass(t.bounds[0])
        else -> throw IllegalArgumentException("Unsupported type: $t")
    }
}
