// Plain stand-in for the Google Mobile Ads SDK's AdMob adapter (no ad service here).
package com.google.ads.mediation.admob

/** Only named, as the key of a request's network extras. */
class AdMobAdapter
