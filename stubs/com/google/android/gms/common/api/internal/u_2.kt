// Stand-in for a GMS remote call: runs one call against a connected client and completes its task.
package com.google.android.gms.common.api.internal

interface u_2 {
    fun accept(t: Any?, u: Any?)
}
