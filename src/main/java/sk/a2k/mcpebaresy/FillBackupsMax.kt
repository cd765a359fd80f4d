/*
 * Sizes the progress bar to the number of backups and starts it at one. It is skipped if either
 * view is null.
 */
package sk.a2k.mcpebaresy

import android.widget.ProgressBar
import android.widget.TextView
import java.util.ArrayList

internal suspend fun fillBackupsMax(bar: ProgressBar?, view: TextView?, zalohyVsetky: ArrayList<UniFile>) {
        if (bar != null && view != null) {
            bar.max = zalohyVsetky.size
            bar.progress = 1
        }
    }
