/*
 * Singleton callback on a DialogInterface whose invoke ignores its argument and does nothing.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface

object BackupDismiss : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
