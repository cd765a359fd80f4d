// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads

import android.content.Context

/** Width and height in dp. */
class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context): Int = (height * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        const val FULL_WIDTH = -1

        /** The standard 50 dp banner height; FULL_WIDTH means the screen's width. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            return AdSize(if (width == FULL_WIDTH) (metrics.widthPixels / metrics.density).toInt() else width, 50)
        }
    }
}
