/*
 * Acts as a dialog callback whose only effect is showing the cancel message string as a long
 * toast.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface

class VymazatZalohu3Cancel(private val context: Context) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        context.longToast(context.getString(R.string.cancelMessage)).show()
    }
}
