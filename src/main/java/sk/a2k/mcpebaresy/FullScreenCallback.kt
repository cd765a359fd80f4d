package sk.a2k.mcpebaresy

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * An interstitial shows only once: when it closes or cannot be shown, reklamaFull is cleared, so
 * the next showFullAd or pridajFullReklamu loads a new one.
 */
internal class FullScreenCallback : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        logD("full reklama zobrazena")
    }

    override fun onAdDismissedFullScreenContent() {
        logD("full reklama zatvorena")
        reklamaObject?.reklamaFull = null
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        logD("full reklama sa nezobrazila:${adError.message}")
        reklamaObject?.reklamaFull = null
    }
}
