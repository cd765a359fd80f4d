/*
 * Dialog callback that only logs a debug line, changing no settings.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface

internal object SortSettingsLogHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        logD("nič")
    }
}
