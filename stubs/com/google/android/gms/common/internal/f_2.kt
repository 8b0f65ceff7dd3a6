// Stand-in for GMS client internals: the client base (f_2), a telemetry payload (v_2).
package com.google.android.gms.common.internal

import android.os.Parcel
import android.os.Parcelable

abstract class f_2 {
    abstract fun getService(): Any?
}

class v_2(@JvmField val value: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(value)
}
