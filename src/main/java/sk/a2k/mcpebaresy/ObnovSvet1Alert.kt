/*
 * Sets up the yes and no buttons of a confirmation dialog. Yes passes all the shared state to
 * ObnovSvetPotvrdenie. No closes the dialog and starts obnovSvet2Task on a background IO
 * coroutine. otazka is a shared reference, so the caller must store the shown dialog in it before
 * any button is pressed, or an UninitializedPropertyAccessException is thrown.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder

// alert builder for obnovSvet1
class ObnovSvet1Alert(
    private val otazka: Ref.ObjectRef<DialogInterface>,
    private val kam: Ref.ObjectRef<UniFile>,
    private val svetDetail: SvetDetail,
    private val indexSvet: Int,
    private val zipFile: UniFile,
    private val context: Context,
    private val memType: Cloudy,
    private val svet: Svet,
    private val directoryTo: UniFile
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.positiveButton(R.string.yesText,
            ObnovSvetPotvrdenie(otazka,kam,svetDetail,indexSvet,zipFile,context,memType,svet))
        alert.negativeButton(R.string.noText) {
            (otazka.element ?: throw UninitializedPropertyAccessException("lateinit property otazka has not been initialized")).dismiss()
            // Dispatchers.IO keeps the task off the UI thread, and the new scope is not tied to
            // any lifecycle, so the task keeps running after the dialog closes.
            CoroutineScope(Dispatchers.IO).launch {
                obnovSvet2Task(
                    svetDetail,
                    indexSvet,
                    zipFile,
                    directoryTo,
                    context,
                    memType,
                )
            }
        }
    }

}
