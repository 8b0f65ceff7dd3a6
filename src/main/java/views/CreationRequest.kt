/*
 * Mutable fields describing a view to create; only kind is fixed at construction.
 */
package views

import java.nio.ByteBuffer

class CreationRequest(@JvmField val kind: Int) {
    @JvmField var viewId = 0
    @JvmField var viewType: String? = null
    @JvmField var direction = 0
    @JvmField var params: ByteBuffer? = null
}
