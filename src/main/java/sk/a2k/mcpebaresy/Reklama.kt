/*
 * Manages ads for MainActivity. The constructor hashes the device ID, initializes MobileAds on a
 * background coroutine, then on the main thread runs init_first, init_zvysok and reward_init in
 * that order before setting reklamaInit and releasing reklamaSemaphore. init_zvysok builds the
 * shared adRequest, and the banner, interstitial and rewarded loaders load nothing until it
 * exists. Rewarded state is kept per day: a stored yyyyMMdd date sets rewardedToday, which decides
 * both the rewarded-ad load and the dialog in isRewardedVideoWatched. Debug builds and devices
 * whose hash is listed in zoznamUID get a different interstitial unit.
 */
package sk.a2k.mcpebaresy

import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdSize

import android.graphics.Color
import android.os.Bundle
import android.os.RemoteException
import android.provider.Settings
import android.widget.RelativeLayout

import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.commons.lang3.time.DateUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat

/**
 * Upper-case MD5 hex hashes compared with uid; a matching device is registered as a test device
 * and uses a different interstitial ad unit.
 */
val zoznamUID = mutableListOf(
    "C775697EE3598B828D0B002820D88BA6",
    "C8A439AC4FB8D97982E9C330187D5B73",
    "EDFCE3FEA54B4B8C51EBEFB784227B58",
    "E5FCD40C1C1FC2FF2EB98A2715EF8B96",
    "2A017F32B2930908373C565ED45C9EC7",
    "0957581BC403656AEA33A7B740EEA80E",
    "BADF99747E6478F1C7D8B534AA322283",
    "6B9BA47190AB2074A68E77D6745E0955",
    "5C9F0F0E490FCE59CFC50107D0402B42",
    "5EEF2531F8C2D2A4EE7D604BDB647C38",
    "9F920C54126F8923740B08E1A5B39789",
    "229092EC1A04D9133D1D90658EBE63E3",
    "9111BFDCA30234B2372FB8067D22E4A8",
    "E31AFE089A41E1D9B0633786F2D0EC0A",
    "104711E00B2E609787EACEA8F6D171A7",
    "DCACF546D47A532DE073A0C1CC419129",
    "4B07839BE34717B2E8921C263B73213B",
    "B3EEABB8EE11C2BE770B684D95219ECB",
)

/**
 * Returns the pixel height of an anchored adaptive banner for the given width in the current
 * orientation; the AdSize API takes that width in dp.
 */
fun vratVyskuBannera(activity: AppCompatActivity, sirkaBannera: Int): Int {
    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, sirkaBannera)
    return adSize.getHeightInPixels(activity)
}


class Reklama(activity: MainActivity) {

    /**
     * Preference key in nastavenia under which the last rewarded day is stored as text in dateMask
     * format.
     */
    val rewardedDateKey="rewardedDate"
    val dateMask="yyyyMMdd"
    private var lastRewardedDate : Date?=null
    /**
     * True when the stored rewarded date falls on the current day; it stays false until
     * reward_init runs.
     */
    var rewardedToday=false

    var rewardedVideoLoaded=false
    var mRewardedAd: RewardedAd? = null

    /**
     * Assigned only in init_zvysok; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var consentInformation: ConsentInformation
    /**
     * Stays null until init_zvysok runs. While it is null, the loaders either do nothing or clear
     * the interstitial.
     */
    private var adRequest: AdRequest? = null
    private var uid :String=""
    /**
     * True when the consent SDK reports the request is outside the EEA; false selects the
     * non-personalized npa extra.
     */
    private var personalizedAdEU = false
    val actv: MainActivity = activity
    var reklamaFull: InterstitialAd? = null
    /**
     * Becomes true only after the main-thread setup block finishes; pridajReklamu refuses to add
     * banners before then.
     */
    var reklamaInit=false



    init {
        val android_id = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        // MD5 of ANDROID_ID as upper-case hex, compared against the test device list
        val md5 = MessageDigest.getInstance("MD5") .digest(android_id.toByteArray()) .joinToString("") { it .toInt() .and(0xff) .toString(16) .padStart(2, '0') } .uppercase()
        uid=md5
        logD("Advertising UID=$uid")

        if(!reklamaInit) {
            // Without a network the SDK is never initialized, so reklamaInit stays false and this
            // instance never releases the semaphore.
            if(isNetworkAvailable(activity)) {
                // Initialization runs off the main thread; its completion callback then switches
                // back to Main for the setup steps.
                CoroutineScope(Dispatchers.IO).launch {
                    logD("inicializácia reklamy")
                    MobileAds.initialize(activity) { initializationStatus ->

                        logD("MobileAds.initialize")
                        val statusMap = initializationStatus.adapterStatusMap
                        for ((key, value) in statusMap) {
                            logD("key=$key, value=$value")
                            }
                        CoroutineScope(Dispatchers.Main).launch {
                            // The order matters. The request configuration is set first,
                            // init_zvysok then builds adRequest, and reward_init needs that
                            // adRequest before it can load anything.
                            init_first()
                            init_zvysok()
                            reward_init()
                            reklamaInit = true
                            logD("reklama inicializovana")
                            // Released only after all setup steps and the flag are done, so the
                            // semaphore signals that adRequest is ready.
                            reklamaSemaphore.release()
                            logD("semafor uvolneny")
                        }
                    }
                }
            }
        }


    }


    /**
     * Sets rewardedToday from the stored date. If the user was not rewarded today, it also starts
     * loading a rewarded ad.
     */
    internal fun reward_init() {

        var mCalendar: Calendar? = Calendar.getInstance()
        if (mCalendar != null) {
            val sdf = SimpleDateFormat(dateMask)
            val lastRewarded=nastavenia.getString(rewardedDateKey,"")
            logD("lastRewarded=$lastRewarded")
            // With no stored date, yesterday is written so the first run counts as not rewarded;
            // commit writes synchronously.
            if(lastRewarded=="") {
                mCalendar.add(Calendar.DATE, -1)
                lastRewardedDate=mCalendar.time
                lastRewardedDate?.let {
                    val lrd=sdf.format(lastRewardedDate)
                    logD("lrd=$lrd")
                    nastavenia.edit().putString(rewardedDateKey,lrd).commit()
                }
            } else  {
                // SimpleDateFormat.parse throws ParseException if the stored text does not match
                // yyyyMMdd.
                lastRewarded?.let { lastRewardedDate = sdf.parse(it) }
            }

            logD("lastRewardedDate=$lastRewardedDate")
            lastRewardedDate?.let {
                // isSameDay compares only the calendar day, so a date stored earlier the same day
                // gives true and any older date gives false.
                rewardedToday=DateUtils.isSameDay(it,Date())
            }
        }
        logD("rewardeToday=$rewardedToday")
        // The load happens only while adRequest exists. If this ran before init_zvysok, nothing
        // would be requested.
        if(!rewardedToday) {
            adRequest?.let {
                mRewardedAd = null
                adRequest?.let { adr ->
                    RewardedAd.load(actv,"ca-app-pub-0000000000000000/0000000000",adr,object : RewardedAdLoadCallback() {
                            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                                logD("RewardedAd failed:${errorCode.message}")
                                mRewardedAd = null
                                // Toasts appear only while the activity reports itself visible,
                                // and are posted to the UI thread.
                                if(actv.viditelna) { actv.runOnUiThread { longToast(actv, actv.getString(R.string.rewardFailed) + errorCode.message) } }
                            }

                            override fun onAdLoaded(ad: RewardedAd) {
                                logD("RewardedAd loaded")
                                mRewardedAd = ad
                                if(actv.viditelna) { actv.runOnUiThread { longToast(actv, R.string.rewardLoaded) } }
                                mRewardedAd?.setFullScreenContentCallback(RewardedFullScreenCallback(this@Reklama))
                                rewardedVideoLoaded=true
                            }
                        })
                }
            }
        }
    }


    /**
     * Applies a global request configuration (child-directed, PG maximum rating, zoznamUID as test
     * device IDs). It affects only requests made after it.
     */
    fun init_first() {
        var configuration = RequestConfiguration.Builder()
            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
            .setTestDeviceIds(zoznamUID)
            .build()
        MobileAds.setRequestConfiguration(configuration)
    }

    fun init_zvysok() {
        // Consent lookup uses the application context and marks the user as under the age of
        // consent. personalizedAdEU is then derived from the EEA check.
        consentInformation = ConsentInformation.getInstance(actv.applicationContext)
        consentInformation.setTagForUnderAgeOfConsent(true)
        personalizedAdEU=!consentInformation.isRequestLocationInEeaOrUnknown


        // The consent SDK registers this device as a test device only when its hash is in the
        // list.
        if (zoznamUID.contains(uid)) {
            consentInformation.addTestDevice(uid)
        }
        val publisherIds = arrayOfNulls<String>(1)
        for (i in publisherIds.indices) {
            publisherIds[i] = "pub-0000000000000000"
        }
        // In the EEA, or when the location is unknown, the request carries npa=1 through the AdMob
        // adapter extras to ask for non-personalized ads; otherwise a plain request is built.
        if(!personalizedAdEU) {
            var extras = Bundle().apply {
                putString("npa", "1")
            }
            adRequest = AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        } else {
            adRequest= AdManagerAdRequest.Builder().build()
        }
        logD("adRequest.isTestDevice=${adRequest?.isTestDevice(actv)}")
    }

    /**
     * Returns the current flag at once. When the user is not rewarded it also shows RewardedDialog
     * for whichFunction, so the caller gets false now and must check again after the dialog.
     */
    fun isRewardedVideoWatched(actv: AppCompatActivity, whichFunction: String): Boolean {
        logD("isRewardedVideoWatched")
        if(!rewardedToday) {
            actv.alert(Appcompat, RewardedDialog(whichFunction,actv,this)).build().show()
        }
        return rewardedToday
    }

    /**
     * Loads an interstitial into reklamaFull; without adRequest it only clears reklamaFull.
     */
    fun pridajFullReklamu(context: AppCompatActivity) {
        if(adRequest!=null) {
            logD("pridajfullreklamu")
            // The unit from resources is used only in non-debug builds on unlisted devices;
            // otherwise the fixed unit string is used.
            val adUnitId = if(!dbgP && !zoznamUID.contains(uid) ) actv.getString(R.string.full_ad_unit_id) else "ca-app-pub-3940256099942544/1033173712"

            InterstitialAd.load(context, adUnitId, adRequest!!, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        reklamaFull = null
                        // A failed load leaves reklamaFull null, so the next showFullAd call tries
                        // loading again.
                        toast(context, adError.message)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        reklamaFull = interstitialAd
                        if (reklamaFull != null) {
                            logD("full reklama naloadována")
                            reklamaFull!!.setFullScreenContentCallback(FullScreenCallback())
                        }
                    }
                })
        } else reklamaFull=null
    }

    /**
     * Adds an adaptive full-width banner into the RelativeLayout with id src, but only after
     * initialization. A missing layout is silently skipped.
     */
    fun pridajReklamu(context: AppCompatActivity, src: Int) {

        if(!reklamaInit) {
            if(dbgP) toast(context,"pridajReklamu, ešte nie je inicializovana, divné")
            return
        }
        try {
            if(dbgP) toast(context,"pridavam reklamu dole")
            val layout = context.findViewById<RelativeLayout>(src)
            if (layout != null) {
                    val adView = AdManagerAdView(context)
                    adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(actv, AdSize.FULL_WIDTH)
                    if(!dbgP && !zoznamUID.contains(uid) ) {
                        adView.adUnitId = context.getString(R.string.banner_ad_unit_id)
                    } else {
                        adView.adUnitId = context.getString(R.string.banner_ad_unit_id)
                    }
                    layout.addView(adView)
                    adView.setBackgroundColor(Color.BLACK)
                        // The ad is loaded and the listener attached only if adRequest exists;
                        // otherwise the banner view stays empty.
                        adRequest?.let {
                            adView.loadAd(it)
                            adView.adListener = AdListenerCallback(context)
                        }

            }
        }  catch(e: RemoteException) {
            // RemoteException, Error and Exception are only logged, so a banner failure never
            // reaches the caller.
            logDFullStack(e.localizedMessage)
        }  catch(e: Error) {
            logDFullStack(e.localizedMessage)
        } catch(e: Exception) {
            logDFullStack(e.localizedMessage)
        }
    }

    /**
     * Shows the loaded interstitial only when svety is non-empty. With nothing loaded it starts a
     * load instead, so the first call shows nothing.
     */
    fun showFullAd(context: AppCompatActivity) {
        logD("zobrazujem full reklamu")
        reklamaFull?.let {
            if(svety.size>0) reklamaFull!!.show(context)
        } ?: pridajFullReklamu(context)
    }


}
