package transport

object DataTransportUtils {
    // The value is passed on as it is.
    @JvmStatic
    fun wrap(value: Any?): Any? = value
}

class DefaultScheduler private constructor() {
    companion object {
        /**
         * The sole instance; the private constructor blocks others outside the class.
         */
        @JvmField
        val instance = DefaultScheduler()
    }
}
