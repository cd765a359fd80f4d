/*
 * Writes the shared counter into the bar and then increments it, so each call moves the progress
 * one step.
 */
package sk.a2k.mcpebaresy

import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal suspend fun fillBackupsProgress(bar: ProgressBar?, view: TextView?, aktualStav: Ref.IntRef){
        if (bar != null && view != null) {
            bar.progress = aktualStav.element
            // The counter advances only while both views exist, so null views leave it unchanged.
            aktualStav.element++
        }
    }
