/*
 * Adds a centered, bold, white-on-dark title text view showing the given string to whatever Anko
 * ViewManager parent this function object is invoked with.
 */
package sk.a2k.mcpebaresy

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding

internal class RewardedTitle(private val whichFunction: String, private val actv: AppCompatActivity)  : (ViewManager) -> Unit {
    override fun invoke(ctm: ViewManager) {
        val actv = this.actv

        with(ctm) {
            textView {
                gravity = Gravity.CENTER
                textSize = 20f
                typeface = Typeface.DEFAULT_BOLD
                // Anko's dip converts density-independent units to pixels for the screen, so
                // bottom padding dip(10) becomes 20 pixels at density 2.0.
                topPadding=dip(5)
                bottomPadding=dip(10)
                // ContextCompat resolves the color resource against the activity on any API level.
                backgroundColor=ContextCompat.getColor(actv,R.color.colorPrimaryDark)
                setTextColor(Color.WHITE)
                text=whichFunction
            }
        }
    }
}
