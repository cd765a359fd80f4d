/*
 * Adds a scrollable message to a ViewManager: a ScrollView wrapping a vertical layout with one
 * padded 15sp TextView. The ScrollView lets long text be read when it is taller than the space
 * available. The text keeps its resource spans, and the supplied MovementMethod makes any links
 * among them respond to taps.
 */
package sk.a2k.mcpebaresy

import android.text.method.MovementMethod
import android.view.ViewManager

import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout

class NoWorldfoundLayout (
        private val activity: MainActivity,
        private val method: MovementMethod
) : (ViewManager) -> Unit {
    override fun invoke(manager: ViewManager) {
        manager.scrollView {
            verticalLayout {
                textView {
                    text = activity.getText(R.string.no_world_message)
                    topPadding = dip(10)
                    bottomPadding = dip(10)
                    leftPadding = dip(10)
                    rightPadding = dip(10)
                    // Without this, link spans from the resource text would display but ignore
                    // taps.
                    movementMethod = method
                    textSize = 15f
                }
            }
        }
    }
}
