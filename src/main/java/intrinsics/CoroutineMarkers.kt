package intrinsics

object CoroutineMarkers {
    // Compared by identity only.
    @JvmField val COROUTINE_SUSPENDED: Any = Any()
}
