/*
 * Dialog callback that deletes a world's folder on the IO dispatcher, then marks the world as gone
 * and updates the detail screen. If the world also has no backups, it is removed from the global
 * list and the screen closes; otherwise the status text and the backup buttons are refreshed.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SvetDeleteConfirmListener(
    private val detail: SvetDetail,
    private val svet: Svet,
    private val indexSvet: Int,
    private val btn: Button,
    private val context: Context
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        detail.toast(R.string.deletingMessage)
        CoroutineScope(Dispatchers.IO).launch {
            svet.let {
                it.adresarUniFile.deleteRecursively()
                it.adresarUniFile.deleteFile()
            }
        }.invokeOnCompletion {
            svet.existuje = false
            svet.newestTime = -1L
            detail.runOnUiThread {
                btn.isEnabled = false
                detail.longToast(
                    context.getString(R.string.deleteMessage, svet.displayMeno)
                )
            }
            // A world with no backups left is dropped from the list and the detail screen closes
            if (svety[indexSvet].zalohy.isEmpty() && !svety[indexSvet].existuje) {
                // After removal indexSvet points at another entry, so this branch reads svety no
                // more.
                svety.removeAt(indexSvet)
                // onBackPressed is launched on the main dispatcher because it touches the UI.
                MainScope().launch {
                    detail.onBackPressed()
                }
            } else {
                detail.runOnUiThread {
                    detail.nastavStavyText(indexSvet)
                    // Refresh the backup buttons of every storage that has a backup path set
                    memAccess.filter { it.value.backupPathUniFile?.path != null }
                        .forEach {
                            memAccess[it.key]?.let { mem ->
                                if (!mem.exists) return@let
                                // Backing up is allowed only for a still-existing world that lacks
                                // a current backup on this storage.
                                detail.tlacitkoZalohovat[it.key]?.isEnabled =
                                    !svety[indexSvet].existujeAktualnaZaloha(it.key) && svety[indexSvet].existuje
                            }
                        }
                }
            }
            logD("niečo")
        }
    }
}
