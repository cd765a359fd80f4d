/*
 * Adds Yes and No buttons to a confirmation dialog. Yes calls obnovSvet on the IO dispatcher with
 * the stored position, context, memType and index, and No only closes the dialog.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder

internal class SvetDetailMenuSvetButtons(
    private val detail: SvetDetail,
    private val pozicia: Int,
    private val cnt: SvetDetail,
    private val memType: Cloudy,
    private val index: Int
) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(R.string.yesText) {
            // The call runs off the main thread, so the button handler returns without waiting for
            // it.
            CoroutineScope(Dispatchers.IO).launch {
                detail.obnovSvet(pozicia, cnt, memType, index)
            }
        }
        alert.negativeButton(R.string.noText) {
        }
    }
}
