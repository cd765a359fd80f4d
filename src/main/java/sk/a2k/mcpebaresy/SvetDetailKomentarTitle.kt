/*
 * Builds the custom title for a dialog: a text view showing the note prompt, centred, bold and
 * 20sp, with white text on the dark primary colour. The class is used as a function applied to a
 * ViewManager, which adds the text view to that parent.
 */
package sk.a2k.mcpebaresy

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewManager
import androidx.core.content.ContextCompat
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding

internal class SvetDetailKomentarTitle(
    private val detail: SvetDetail
) : (ViewManager) -> Unit {
    override fun invoke(customTitle: ViewManager) {
        customTitle.textView {
            text = detail.getString(R.string.zadajPoznamku)

            gravity = Gravity.CENTER
            textSize = 20f
            typeface = Typeface.DEFAULT_BOLD

            topPadding = dip(5)
            bottomPadding = dip(10)
            // The colour is resolved through the application context, so it does not depend on the
            // activity's theme.
            backgroundColor =
                ContextCompat.getColor(detail.applicationContext, R.color.colorPrimaryDark)
            textColor = Color.WHITE
        }
    }
}
