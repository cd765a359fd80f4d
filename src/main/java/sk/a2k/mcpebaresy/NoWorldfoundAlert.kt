/*
 * Fills in an Anko alert shown when no worlds exist, as a function object given to the builder. It
 * adds a custom title, a NoWorldfoundLayout built with the given MovementMethod, and an OK button
 * whose empty handler only closes the dialog.
 */
package sk.a2k.mcpebaresy

import android.text.method.MovementMethod
import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView

class NoWorldfoundAlert(
    private val activity: MainActivity,
    private val method: MovementMethod
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override operator fun invoke(alert: AlertBuilder<out AlertDialog>) {
        activity.dialogCustomTitle(R.string.no_world_message_head, alert)
        alert.customView(NoWorldfoundLayout(activity, method))
        alert.positiveButton(android.R.string.ok) {}
    }
}
