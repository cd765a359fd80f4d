/*
 * Makes the shared rcView visible, and does nothing while rcView is null.
 */
package sk.a2k.mcpebaresy

import android.view.View

fun showRcView() {
    rcView?.visibility = View.VISIBLE
}
