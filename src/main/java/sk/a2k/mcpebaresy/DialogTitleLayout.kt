/*
 * Adds one centred, bold, 20sp title TextView to a ViewManager, in white text on the app's primary
 * dark colour. title is a string resource id passed to setText(Int), so it must name an existing
 * string resource.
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
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding

class DialogTitleLayout (
        private val title: Int,
        private val activity: MainActivity
) : (ViewManager) -> Unit {
    override fun invoke(manager: ViewManager) {
        manager.textView {
            gravity = Gravity.CENTER
            textSize = 20f
            typeface = Typeface.DEFAULT_BOLD
            topPadding = dip(5)
            bottomPadding = dip(10)
            // The colour is resolved through the application context, so the activity theme does
            // not affect it.
            backgroundColor = ContextCompat.getColor(activity.applicationContext, R.color.colorPrimaryDark)
            setTextColor(Color.WHITE)
            setText(title)
        }
    }
}
