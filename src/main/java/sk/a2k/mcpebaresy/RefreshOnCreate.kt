/*
 * A suspending wrapper that hands the swipe layout to MainActivity.refreshComplete.
 */
package sk.a2k.mcpebaresy

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

suspend fun refreshOnCreate(activity: MainActivity, layout: SwipeRefreshLayout) {
    activity.refreshComplete(layout)
}
