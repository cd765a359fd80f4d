/*
 * Acts as a dialog confirm callback that dismisses the dialog, then deletes one backup of world
 * indexSvet for the given storage type on the IO dispatcher, ignoring the result and changing no
 * views.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VymazatZalohu3Confirm
    (private val detail: SvetDetail,
     private val indexSvet: Int,
     private val context: Context,
     private val memType: Cloudy,
     private val indexZaloha: Int) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        CoroutineScope(Dispatchers.IO).launch {
            detail.vymazatZalohuPrim(indexSvet, context, memType, indexZaloha)        }    }

}
