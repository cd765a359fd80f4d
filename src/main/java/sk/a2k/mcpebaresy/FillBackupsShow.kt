/*
 * Makes the bar and text view visible, resets progress and shows a refreshing message that names
 * the storage type.
 */
package sk.a2k.mcpebaresy

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

internal suspend fun fillBackupsShow(bar: ProgressBar?, view: TextView?, memType: Cloudy) {
        if (bar != null && view != null) {
            bar.visibility = View.VISIBLE
            // Progress starts from zero each time the views are shown.
            bar.progress = 0
            view.visibility = View.VISIBLE
            // The Cloudy constant's name fills the format argument of refreshing_text.
            view.text =
                aca.getString(
                    R.string.refreshing_text,
                    memType.name
                )
        }
    }
