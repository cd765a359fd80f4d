/*
 * Hides the shared rcView and stops its layout passes; finishRefresh shows it again.
 */
package sk.a2k.mcpebaresy

import android.view.View

suspend fun clearRecyclerVisibility() {
    rcView?.suppressLayout(true)
    rcView?.visibility = View.GONE
}
