/*
 * Builds a backup dialog with a custom title and one text field for a note. Confirming starts
 * zalohujSvet on an IO coroutine for the world at pozicia in svety. It passes the progress, text
 * and button views that SvetDetail keeps per memType, plus the backup status view and the note.
 * When that call returns, a finish toast is shown on the UI thread.
 */
package sk.a2k.mcpebaresy

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customTitle
import org.jetbrains.anko.customView
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.verticalLayout

internal class ZalohaAlertBuilder(
    private val svetDetail: SvetDetail,
    private val svetDetailActivity: SvetDetail,
    private val pozicia: Int,
    private val memType: Cloudy
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        alert.apply {
            customTitle(SvetDetailKomentarTitle(svetDetail))
            // This is assigned while the custom view is built, so it is set before the OK handler
            // can read it.
            lateinit var poznamka: TextInputEditText
            customView {
                verticalLayout {
                    padding = dip(5)
                    poznamka = textInputEditText {
                        minLines = 1
                    }
                }
            }
            positiveButton(android.R.string.ok) {
                CoroutineScope(Dispatchers.IO).launch {
                    zalohujSvet(
                        svetDetailActivity, svetDetailActivity, pozicia, svety[pozicia],
                        memType, svetDetail.priebehZalohProgress[memType],
                        svetDetail.priebehZalohText[memType],
                        svetDetail.tlacitkoZalohovat[memType],
                        svetDetail.findViewById<TextView>(R.id.detailBackupStatusValue),
                        true, true, poznamka.text.toString(),
                        true
                    )
                    // Switching to the UI thread is needed because the toast is shown from the IO
                    // coroutine.
                    svetDetail.runOnUiThread {
                        toast(svetDetail, svetDetail.getString(R.string.finishMessage)).show()
                    }
                }
            }
        }
    }
}
