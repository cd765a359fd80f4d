// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String)
