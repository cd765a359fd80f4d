/*
 * Reports whether a usable network is active. The check is chosen by API level. On API 23 and
 * above it inspects the active network's capabilities. Older devices use the deprecated
 * NetworkInfo connection flag. The result stays false whenever no active network information is
 * returned.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

private var networkAllowed: NtwSt = NtwSt.NONE

fun isNetworkAvailable(context: Context): Boolean {

    val connectivityManager: ConnectivityManager = aca
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var result = false
    // If there is no active network, getNetworkCapabilities gives null, the run block is skipped
    // and the result stays false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        networkCapabilities?.run {
            result = when {
                // The transport must be Wi-Fi, cellular or Ethernet, and at least one listed
                // capability must hold. For example, a metered, roaming cellular link that is
                // NOT_RESTRICTED still yields true.
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ||
                            hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED) ||
                            hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                }
                else -> false
            }
        }
    } else {
        // Older APIs fall back to isConnected. A null activeNetworkInfo leaves the result false.
        @Suppress("DEPRECATION")
        connectivityManager.activeNetworkInfo?.run {
            result = isConnected
        }
    }

    return result
}
