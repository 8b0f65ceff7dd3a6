package metadata

import crash.UserMetadata
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// Writes each session's data as JSON files under dir/<sessionId>/.
class KeyValueStore(@JvmField val dir: File) {
    /**
     * A null user id is written as JSON null, so the key is kept.
     */
    fun writeUserId(sessionId: String, userId: String?) = write(sessionId, "user-data", JSONObject().put("userId", userId ?: JSONObject.NULL))
    /**
     * Keys are stringified; internal and user keys go to separate files.
     */
    fun writeKeys(sessionId: String, keys: Map<*, *>, internal: Boolean) =
        write(sessionId, if (internal) "internal-keys" else "keys", JSONObject().apply { for ((k, v) in keys) put(k.toString(), v) })
    private fun write(sessionId: String, name: String, json: JSONObject) =
        File(File(dir, sessionId).apply { mkdirs() }, name).writeText(json.toString())
}

// Its own monitor guards keys.
class KeysMap(@JvmField val keys: MutableMap<String, String> = HashMap())

// The mark on entries means changed since the last write.
class SerializableKeys(@JvmField val owner: UserMetadata, @JvmField val internal: Boolean) {
    @JvmField val pendingWrite = AtomicReference<Runnable?>()
    @JvmField val entries = AtomicMarkableReference(KeysMap(), false)
}
