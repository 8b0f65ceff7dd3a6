package collect

object ListUtils {
    // Takes the array itself (not vararg), so its elements become the list's entries.
    @JvmStatic
    fun listOf(elements: Array<out Any?>): List<Any?> = elements.toList()
}
