/*
 * Copies the shared counter into the bar and then increments it. Null views leave the counter
 * untouched.
 */
package sk.a2k.mcpebaresy

import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal suspend fun fillWorldsLocalProgress(bar: ProgressBar?, view: TextView?, ref: Ref.IntRef) {
        if ((bar != null) && (view != null)) {
            bar.progress = ref.element
            ref.element++
        }
    }
