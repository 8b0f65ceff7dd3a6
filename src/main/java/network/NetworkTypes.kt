/*
 * Turns network capabilities into a list of transport names.
 */
package network

import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.*

object NetworkTypes {
    @JvmStatic fun fromCapabilities(capabilities: NetworkCapabilities?): List<String> {
        // Null capabilities mean that there is no network.
        val c = capabilities ?: return listOf("none")
        // The order is fixed, so a network with both wifi and VPN transports gives ["wifi",
        // "vpn"].
        val types = listOf(TRANSPORT_WIFI to "wifi", TRANSPORT_ETHERNET to "ethernet", TRANSPORT_VPN to "vpn",
            TRANSPORT_CELLULAR to "mobile", TRANSPORT_BLUETOOTH to "bluetooth").filter { c.hasTransport(it.first) }.map { it.second }
        // An internet-capable network on some other transport is "other".
        return types.ifEmpty { listOf(if (c.hasCapability(NET_CAPABILITY_INTERNET)) "other" else "none") }
    }
}
