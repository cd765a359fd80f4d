/*
 * Confirms restoring a world into a fresh copy. On click it dismisses the stored dialog, then, on
 * an IO coroutine, picks an unused random folder name under the application location and creates
 * that folder. It passes the folder to SvetDetail.obnovSvet3 with the world's name plus " clone".
 * The chosen folder is written into the shared kam reference.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.lang3.RandomStringUtils

internal class ObnovSvetPotvrdenie(
    private val otazka: Ref.ObjectRef<DialogInterface>,
    private val kam: Ref.ObjectRef<UniFile>,
    private val svetDetail: SvetDetail,
    private val indexSvet: Int,
    private val zipFile: UniFile,
    private val context: Context,
    private val memType: Cloudy,
    private val svet: Svet,
) : (DialogInterface) -> Unit {

    /**
     * otazka must be filled before the click, or this throws.
     */
    override fun invoke(dialog: DialogInterface) {
        (otazka.element
            ?: throw UninitializedPropertyAccessException("lateinit property otazka has not been initialized")).dismiss()
        CoroutineScope(Dispatchers.IO).launch {
            // pick a random folder name that does not exist yet
            var dir: String
            // If the application entry is missing, kam stays null, the loop ends at once and the
            // null check below skips the restore.
            do {
                dir = RandomStringUtils.randomAlphanumeric(10) + "A="
                val application = memAccess[Cloudy.APPLICATION]
                kam.element = application?.pathUniFile?.findFolder(dir)
            } while (kam.element != null)
            val app = memAccess[Cloudy.APPLICATION]
            if (app != null) {
                kam.element = app.pathUniFile?.createDirectory(dir)
                kam.element?.let { kamUni ->
                    svetDetail.obnovSvet3(
                        indexSvet,
                        zipFile,
                        kamUni,
                        context, memType, svet.meno + " clone"
                    )
                } ?: run {
                    // The toast must go through the UI thread because this code runs on the IO
                    // dispatcher.
                    svetDetail.runOnUiThread {
                        longToast(context, R.string.restoreWorldCantCreateDir)
                    }
                }
            }
        }
    }
}
