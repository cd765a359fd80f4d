package sk.a2k.mcpebaresy

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * A rewarded ad shows only once: when it closes or cannot be shown, Reklama drops it, and loads
 * another unless today is already rewarded.
 */
internal class RewardedFullScreenCallback(private val reklama: Reklama) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        logD("RewardedAd shown")
    }

    override fun onAdDismissedFullScreenContent() {
        logD("RewardedAd dismissed")
        drop()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        logD("RewardedAd failed to show:${adError.message}")
        drop()
    }

    private fun drop() {
        reklama.mRewardedAd = null
        reklama.rewardedVideoLoaded = false
        // reward_init loads nothing when rewardedToday is true.
        reklama.reward_init()
    }
}
