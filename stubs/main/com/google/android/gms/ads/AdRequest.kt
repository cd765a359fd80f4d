// Plain stand-in for the Google Mobile Ads SDK (no ad service here).
package com.google.android.gms.ads

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

open class AdRequest {
    /** True when this device's hashed id is among the test device ids of the request configuration. */
    fun isTestDevice(context: Context): Boolean {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: return false
        val md5 = MessageDigest.getInstance("MD5").digest(id.toByteArray()).joinToString("") { "%02X".format(it) }
        return md5 in MobileAds.getRequestConfiguration().testDeviceIds
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
