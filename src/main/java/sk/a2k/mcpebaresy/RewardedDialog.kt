package sk.a2k.mcpebaresy

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customTitle

/**
 * The rewarded-video offer for one function: watching the video unlocks the app's rewarded
 * functions until midnight; cancelling leaves them locked.
 */
internal class RewardedDialog(
    private val whichFunction: String,
    private val actv: AppCompatActivity,
    private val reklama: Reklama
) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.customTitle(RewardedTitle(whichFunction, actv))
        builder.messageResource = R.string.rewardedMessage
        builder.positiveButton(R.string.rewardedWatch) {
            val ad = reklama.mRewardedAd
            if (ad == null || !reklama.rewardedVideoLoaded) {
                // Nothing to show yet: the user is told, and a new load is started.
                actv.longToast(R.string.rewardedNotLoaded)
                reklama.reward_init()
            } else {
                ad.show(actv) { reward ->
                    logD("reward earned: ${reward.amount} ${reward.type}")
                    // Today's date in the form reward_init reads back, so the reward lasts the day.
                    reklama.rewardedToday = true
                    nastavenia.edit().putString(reklama.rewardedDateKey, SimpleDateFormat(reklama.dateMask).format(Date())).apply()
                    actv.longToast(R.string.rewardedThanks)
                }
            }
        }
        builder.negativeButton(android.R.string.cancel) { it.cancel() }
    }
}
