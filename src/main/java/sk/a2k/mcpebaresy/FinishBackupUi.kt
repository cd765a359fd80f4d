/*
 * Returns the screen to its idle state after a backup: pull-to-refresh and list layout come back
 * on, all four progress views are hidden, and a finish toast appears.
 */
package sk.a2k.mcpebaresy

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

suspend fun finishBackupUi(
    swipeRefreshLayout: SwipeRefreshLayout?,
    progAll: ProgressBar,
    detProg: ProgressBar,
    detText: TextView,
    bakText: TextView,
    activity: MainActivity
) {
    // Either view may be null; the safe call skips whichever is absent.
    swipeRefreshLayout?.let {
        it.isEnabled = true
    }
    rcView?.let {
        it.suppressLayout(false)
    }

    progAll.visibility = View.GONE
    detProg.visibility = View.GONE
    detText.visibility = View.GONE
    bakText.visibility = View.GONE

    toast(
        activity,
        activity.getString(R.string.finishMessage)
    ).show()
}
