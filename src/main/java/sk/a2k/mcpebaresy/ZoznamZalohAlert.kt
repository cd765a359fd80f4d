/*
 * Builds the yes/no dialog for deleting the backups ticked in chk, which is indexed like the
 * backup list of world pozicia for one storage type. On yes, the deletions run on the IO
 * dispatcher, with the start and completion toasts posted to the UI thread, and the list and
 * backup buttons are updated if the list ends up empty. On no, only the cancel message is shown.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder

class ZoznamZalohAlert
    (
    val detail: SvetDetail,
    val chk: BooleanArray,
    val pozicia: Int,
    val context: Context,
    val memType: Cloudy
) :
    (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.positiveButton(R.string.yesText) { dialog ->
            dialog.dismiss()
            CoroutineScope(Dispatchers.IO).launch {
                detail.runOnUiThread {
                    toast(detail, "deleting ...").show()
                }
                var chyba = false
                // delete from the highest index down so lower indices stay valid
                for (i in chk.indices.reversed()) {
                    if (chk[i]) {
                        logD("vymazávam:" + i)
                        // chyba is overwritten on each call, so only the result for the lowest
                        // checked index decides whether the buttons below are updated. If nothing
                        // is checked, it stays false.
                        chyba = detail.vymazatZalohuPrim(pozicia, context, memType, i, false)
                    }
                }
                if (!chyba) {
                    val posl = svety[pozicia]
                    val sArchive = posl.zalohy[memType]
                    val backupsList = sArchive?.backupy
                    if((sArchive != null) && (backupsList != null)) {
                        // Once no backups of this memType remain, the list button is disabled, and
                        // the backup button is enabled only if the world still exists. Views are
                        // changed on the UI thread.
                        if (backupsList.size == 0) detail.runOnUiThread {
                            detail.tlacitkoZoznamZaloh[memType]?.isEnabled = false
                            if (svety[pozicia].existuje) {
                                detail.tlacitkoZalohovat[memType]?.isEnabled = true
                            }
                        }
                    }
                }
                // The completion toast is posted whatever the deletion results were.
                detail.runOnUiThread {
                    toast(detail, detail.getString(R.string.deletedTxt)).show()
                }
            }
        }
        builder.negativeButton(R.string.noText) {
            context.longToast(context.getString(R.string.cancelMessage)).show()
        }
    }

}
