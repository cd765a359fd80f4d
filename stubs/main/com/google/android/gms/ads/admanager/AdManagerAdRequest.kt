// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads.admanager

import android.os.Bundle
import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) : AdRequest() {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle) = apply { extras[adapterClass] = networkExtras }
        fun build() = AdManagerAdRequest(extras.toMap())
    }
}
