// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

/** What every load reports here, on the main thread a moment later, as a real load's answer comes. */
internal fun reportNoFill(report: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        report(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN))
    }
}
