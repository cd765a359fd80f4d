/*
 * Hides the progress bar and its text view together, and does nothing unless both are non-null.
 */
package sk.a2k.mcpebaresy

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

internal suspend fun fillBackupsHide(bar: ProgressBar?, view: TextView?){
        if (bar != null && view != null) {
            bar.visibility = View.GONE
            view.visibility = View.GONE
        }
    }
