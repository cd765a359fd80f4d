package sk.a2k.mcpebaresy

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Listens to the banner in one screen. With no ad the "advertisement" label above the banner is
 * hidden; the banner's place keeps its height, so the layout does not jump.
 */
internal class AdListenerCallback(private val context: AppCompatActivity) : AdListener() {
    override fun onAdLoaded() {
        logD("banner loaded")
        context.findViewById<View>(R.id.advertTextId)?.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        logD("banner failed:${adError.message}")
        context.findViewById<View>(R.id.advertTextId)?.visibility = View.GONE
    }
}
