/*
 * Acts as a dialog confirm callback that dismisses the dialog and then deletes one backup of world
 * indexSvet for the given storage type on the IO dispatcher; on a false result it may re-enable
 * backing up.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VymazatZalohu2Confirm
    (private val detail: SvetDetail,
     private val indexSvet: Int,
     private val context: Context,
     private val memType: Cloudy,
     private val indexZaloha: Int) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        CoroutineScope(Dispatchers.IO).launch {
            if (!detail.vymazatZalohuPrim(indexSvet, context, memType, indexZaloha)) {
                if (svety[indexSvet].existuje) {
                    // View changes must run on the main thread, so the enabling step leaves the IO
                    // dispatcher; it is skipped when the world at indexSvet no longer exists.
                    withContext(MainScope().coroutineContext) {
                        ZalohaEnableCoroutine(detail, memType).enableZalohovat()
                    }
                }
            }
        }
    }

}
