// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads.rewarded

interface RewardItem {
    val amount: Int
    val type: String
}
