/*
 * Builds a vertical about panel into the given ViewManager. From top to bottom it holds a bold
 * centred heading with the app name and installed version, a 3dp black rule, and a padded text
 * block. That block's tappable links depend on the supplied MovementMethod. Below it come a 1dp
 * rule, a contact text whose addresses Linkify turns into links, and a closing 3dp rule. The
 * activity supplies the strings and the package info, and each invoke adds a new set of views to
 * the manager.
 */
package sk.a2k.mcpebaresy

import android.graphics.Color
import android.graphics.Typeface
import android.text.method.MovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.ViewManager

import androidx.core.text.util.LinkifyCompat

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class AboutAppLayout (
        private val activity: MainActivity,
        private val method: MovementMethod
) : (ViewManager) -> Unit {
    override fun invoke(manager: ViewManager) {
        manager.verticalLayout {
            textView {
                gravity = Gravity.CENTER
                textSize = 20f
                typeface = Typeface.DEFAULT_BOLD
                topPadding = dip(20)
                bottomPadding = dip(10)
                // getPackageInfo with flags 0 reads this app's own package. A null versionName
                // would be concatenated as the text "null".
                text = activity.getString(R.string.app_name) + " " + activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            }

            // line
            view {
                backgroundColor = Color.BLACK
            }.lparams(width = matchParent, height = dip(3))

            textView {
                // getText, unlike getString, keeps any styled spans from the resource, including
                // link spans.
                text = activity.getText(R.string.considerPro)
                topPadding = dip(10)
                bottomPadding = dip(10)
                leftPadding = dip(10); rightPadding = dip(10)
                // Without a movement method, link spans in this text would show but not react to
                // taps.
                movementMethod = method
                textSize = 15f
            }

            // line
            view {
                backgroundColor = Color.BLACK
            }.lparams(width = matchParent, height = dip(1))

            val emailText = textView {
                text = context.getString(R.string.questionEmail)
                topPadding = dip(10)
                bottomPadding = dip(10)
                leftPadding = dip(10); rightPadding = dip(10)
                textSize = 15f
            }

            // Runs after the text is set, because Linkify scans the current text for web, email
            // and phone patterns and attaches clickable spans to them.
            LinkifyCompat.addLinks(emailText, Linkify.ALL)

            // line
            view {
                backgroundColor = Color.BLACK
            }.lparams(width = matchParent, height = dip(3))
        }
    }
}
