package crash

import java.util.concurrent.atomic.AtomicMarkableReference

// userId's mark means changed since the last write.
class UserMetadata(
    @JvmField val store: Any?,
    @JvmField val sessionId: Any?,
    @JvmField val userId: Any? = AtomicMarkableReference<String?>(null, false)
)
