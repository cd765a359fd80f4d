// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.reportNoFill

/** An empty view: no ad ever fills it. */
class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(adRequest: AdRequest) {
        reportNoFill { adListener?.onAdFailedToLoad(it) }
    }
}
