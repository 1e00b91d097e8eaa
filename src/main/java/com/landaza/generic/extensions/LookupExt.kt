package com.landaza.generic.extensions

import android.content.Context
import android.net.ConnectivityManager
import org.xbill.DNS.ExtendedResolver
import org.xbill.DNS.Lookup
import org.xbill.DNS.Resolver
import org.xbill.DNS.SimpleResolver

/**
 * Makes the look-up ask the DNS servers of the device's active network, over TCP like the
 * caller's resolver. When Android reports none, the caller's resolver stays.
 */
fun Lookup.prepare(context: Context) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork ?: return
    val servers = connectivityManager.getLinkProperties(network)?.dnsServers
    if (servers.isNullOrEmpty()) return
    val resolvers = servers.map { SimpleResolver(it).apply { setTCP(true) } }
    setResolver(ExtendedResolver(resolvers.toTypedArray<Resolver>()))
}
