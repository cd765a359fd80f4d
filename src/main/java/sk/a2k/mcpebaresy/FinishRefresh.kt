/*
 * Ends a pull-to-refresh: it stops the spinner, shows the list, then either reports that no worlds
 * exist or redraws the list from the top.
 */
package sk.a2k.mcpebaresy

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

suspend fun finishRefresh(srl: SwipeRefreshLayout?, activity: MainActivity) {
    srl?.isRefreshing = false
    val velkostSvetov: Int = svety.size
    rcView?.visibility = View.VISIBLE
    // On an empty list it returns before layout suppression is lifted.
    if (velkostSvetov <= 0) {
        activity.noWorldfound()
        return
    }
    activity.refreshRecycler()
    rcView?.scrollToPosition(0)
    rcView?.suppressLayout(false)
}
