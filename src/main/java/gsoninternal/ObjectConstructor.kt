package gsoninternal

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import java.util.EnumSet

interface ObjectConstructor {
    fun construct(): Any?
}

// Kind 0 builds an empty EnumSet, kind 1 an empty EnumMap, of the enum named by the type's first argument.
class EnumConstructor(@JvmField val type: Type, @JvmField val kind: Int) : ObjectConstructor {
    @Suppress("UNCHECKED_CAST")
    override fun construct(): Any? {
        // A raw type, a wildcard or a non-enum argument throws instead of building an untyped
        // collection.
        val c = ((type as? ParameterizedType)?.actualTypeArguments?.get(0) as? Class<*>)?.takeIf { it.isEnum }
            ?: throw RuntimeException("Invalid " + (if (kind == 0) "EnumSet" else "EnumMap") + " type: " + type)
        // The Nothing casts only satisfy the type checker; the enum check above is what holds.
        return if (kind == 0) EnumSet.noneOf(c as Class<Nothing>) else EnumMap<Nothing, Any?>(c as Class<Nothing>)
    }
}

object AccessFilters {
    // No class is given, so this only yields the filter that would be asked first (null for none).
    @JvmStatic
    fun evaluate(filters: ArrayList<*>?): Any? = filters?.firstOrNull()
}
