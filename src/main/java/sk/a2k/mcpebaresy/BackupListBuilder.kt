/*
 * Fills a ViewManager with one tappable text row per Cloudy in the set, with 1dp black rules
 * between rows, then styles every view with BackupButtonStyler. A tap on a row dismisses the
 * dialog held in the shared ObjectRef and then calls zalohujVsetko on the activity for that
 * Cloudy. The ref is read only when a row is tapped, so it may be filled after this layout is
 * built. An empty set produces an empty padded layout.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface
import android.graphics.Color
import android.view.ViewManager

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class BackupListBuilder (
        private val clouds: Set<Cloudy>,
        private val dialog: Ref.ObjectRef<DialogInterface?>,
        private val activity: MainActivity
) : (ViewManager) -> Unit {
    private fun dismissAndBackup(cloudy: Cloudy) {
        (dialog.element ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")).dismiss()
        activity.zalohujVsetko(cloudy)
    }

    override fun invoke(manager: ViewManager) {
        manager.verticalLayout {
            padding = dip(5)
            for ((index, cloudy) in clouds.withIndex()) {
                textView {
                    text = cloudy.name
                    setOnClickListener {
                        dismissAndBackup(cloudy)
                    }
                }

                // Rules go only between rows: with three clouds, indexes 0 and 1 get a rule after
                // them and index 2 does not.
                if (index < clouds.size - 1) {
                    // line
                    view {
                        backgroundColor = Color.BLACK
                    }.lparams(width = matchParent, height = dip(1))
                }
            }
        }.applyRecursively(BackupButtonStyler(activity))
    }
}
