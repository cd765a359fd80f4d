/*
 * Shows all four progress views and freezes pull-to-refresh and list layout while a backup runs.
 */
package sk.a2k.mcpebaresy

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

suspend fun showBackupProgress(
    progAll: ProgressBar,
    detProg: ProgressBar,
    detText: TextView,
    bakText: TextView,
    swipeRefreshLayout: SwipeRefreshLayout?
) {
    progAll.visibility = View.VISIBLE
    detProg.visibility = View.VISIBLE
    detText.visibility = View.VISIBLE
    bakText.visibility = View.VISIBLE
    // Each of these two calls is skipped when its target is null.
    swipeRefreshLayout?.isEnabled = false
    rcView?.suppressLayout(true)
}
