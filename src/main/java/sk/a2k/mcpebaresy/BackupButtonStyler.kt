/*
 * Styles one view. A TextView gets 16sp text and 15dp padding on its top, bottom and left sides,
 * while the right padding and all other views are left unchanged.
 */
package sk.a2k.mcpebaresy

import android.view.View
import android.widget.TextView

import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.topPadding

class BackupButtonStyler (
        private val activity: MainActivity
) : (View) -> Unit {
    override fun invoke(v: View) {
        if (v is TextView) {
            v.textSize = 16f
            // dip scales by the activity's display density, so at density 2.0 this becomes 30 px.
            v.topPadding = activity.dip(15)
            v.bottomPadding = activity.dip(15)
            v.leftPadding = activity.dip(15)
        }
    }
}
