// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    const val ERROR_DOMAIN = "com.google.android.gms.ads"

    private var configuration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = configuration

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        configuration = requestConfiguration
    }

    /** No adapters to start: the listener is called on the main thread with an empty status map. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(InitializationStatus(emptyMap())) }
    }
}
