// Stand-in for a connected GMS client and its service's binder proxy.
package remote

import android.os.IBinder
import com.google.android.gms.common.internal.f_2
import com.google.android.gms.internal.base.zaa

class ServiceClient(@JvmField val service: ServiceProxy) : f_2() {
    override fun getService(): Any? = service
}

class ServiceProxy(binder: IBinder, descriptor: String) : zaa(binder, descriptor)
