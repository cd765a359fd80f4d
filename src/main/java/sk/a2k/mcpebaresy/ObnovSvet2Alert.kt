/*
 * Asks whether to wipe the target folder before a restore. Yes closes the dialog held in otazka,
 * then, on an IO coroutine, deletes directoryTo with its contents and continues with obnovSvet3
 * only if that succeeds. No closes the dialog and shows a cancel toast. otazka must already hold
 * the shown dialog.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder

// obnovSvet2 - potvrdenie zmazania cieloveho adresara pred obnovou
class ObnovSvet2Alert(
    private val otazka: Ref.ObjectRef<DialogInterface>,
    private val directoryTo: UniFile,
    private val svetDetail: SvetDetail,
    private val indexSvet: Int,
    private val zipFile: UniFile,
    private val context: Context,
    private val memType: Cloudy
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.positiveButton(R.string.yesText) {
            (otazka.element ?: throw UninitializedPropertyAccessException("lateinit property otazka has not been initialized")).dismiss()
            CoroutineScope(Dispatchers.IO).launch {
                // A failed delete never reaches obnovSvet3, so the restore stops here.
                if ( directoryTo.deleteRecursively() ) {
                    svetDetail.obnovSvet3(
                        indexSvet,
                        zipFile,
                        directoryTo,
                        context,
                        memType,
                        ""
                    )
                } else {
                    // This branch runs on an IO thread, so the toast is posted back to the UI
                    // thread through svetDetail.
                    svetDetail.runOnUiThread {
                        context.longToast(context.getString(R.string.cantDelete))
                    }
                }
            }
        }
        // Cancelling leaves directoryTo untouched.
        alert.negativeButton(R.string.noText) {
            (otazka.element ?: throw UninitializedPropertyAccessException("lateinit property otazka has not been initialized")).dismiss()
            context.toast(R.string.cancelMessage)
        }
    }
}
