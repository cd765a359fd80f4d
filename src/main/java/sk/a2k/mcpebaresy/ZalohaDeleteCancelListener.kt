/*
 * Dialog callback that shows the cancel message as a long toast on the given context.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface

class ZalohaDeleteCancelListener(private val context: Context) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        context.longToast(context.getString(R.string.cancelMessage)).show()
    }
}
