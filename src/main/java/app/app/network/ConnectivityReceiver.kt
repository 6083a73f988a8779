/*
 * Turns each received broadcast into a call to one of two callbacks, chosen by whether the active
 * network is connected.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectivityReceiver() : BroadcastReceiver() {

    var onConnected: () -> Unit = {}
    var onDisconnected: () -> Unit = {}

    override fun onReceive(context: Context, intent: Intent) {
        val networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo

        // With no active network, networkInfo is null and counts as disconnected, so
        // onDisconnected runs.
        val connected = networkInfo?.isConnected ?: false
        if (connected)
            onConnected()
        else
            onDisconnected()
    }
}
