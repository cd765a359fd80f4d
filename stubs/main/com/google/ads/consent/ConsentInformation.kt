// Plain stand-in for the Google consent SDK (no ad service here).
package com.google.ads.consent

import android.content.Context

/**
 * Without a server the request's location is never learnt, so it stays "in the EEA or unknown",
 * as the SDK reports before its first successful update.
 */
class ConsentInformation private constructor() {
    private var underAgeOfConsent = false
    val isRequestLocationInEeaOrUnknown: Boolean = true
    private val testDevices = mutableListOf<String>()

    fun setTagForUnderAgeOfConsent(underAgeOfConsent: Boolean) {
        this.underAgeOfConsent = underAgeOfConsent
    }

    fun addTestDevice(deviceId: String) {
        testDevices.add(deviceId)
    }

    companion object {
        private var instance: ConsentInformation? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ConsentInformation = instance ?: ConsentInformation().also { instance = it }
    }
}
