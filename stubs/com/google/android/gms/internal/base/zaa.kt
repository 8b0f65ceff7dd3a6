// Stand-in for the GMS binder proxy base (zaa) and its parcel helper (zac).
package com.google.android.gms.internal.base

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

open class zaa(@JvmField val binder: IBinder, @JvmField val descriptor: String) {
    fun zaa(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }
    fun zad(code: Int, data: Parcel) {
        try {
            binder.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

object zac {
    // Flag 0 for null, else 1 followed by the value.
    @JvmStatic fun zac(parcel: Parcel, value: Parcelable?) {
        if (value == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
