/*
 * Dialog callback that shows the cancel message as a long toast through the detail screen.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface

class SvetDeleteCancelListener(
    private val detail: SvetDetail,
    private val context: Context
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        detail.longToast(context.getString(R.string.cancelMessage)).show()
    }
}
