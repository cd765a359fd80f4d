/*
 * Dialog callback that closes the dialog, then removes one backup of a world on the IO dispatcher
 * through the detail screen. When vymazatZalohuPrim returns false, that storage's backup-list
 * button is disabled and, if the world still exists, its backup button is enabled.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ZalohaDeleteConfirmListener(
    private val detail: SvetDetail,
    private val indexSvet: Int,
    private val context: Context,
    private val memType: Cloudy,
    private val indexZaloha: Int
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        CoroutineScope(Dispatchers.IO).launch {
            if (!detail.vymazatZalohuPrim(
                    indexSvet, context, memType, indexZaloha
                )
            ) {
                // Buttons are changed only on the main dispatcher, taken from a new MainScope's
                // context.
                withContext(MainScope().coroutineContext) {
                    detail.tlacitkoZoznamZaloh[memType]?.isEnabled = false
                    if (svety[indexSvet].existuje) {
                        detail.tlacitkoZalohovat[memType]?.isEnabled = true
                    }
                }
            }
        }
    }
}
