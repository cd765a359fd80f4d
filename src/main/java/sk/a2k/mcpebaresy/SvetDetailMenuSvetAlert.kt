/*
 * Builds the dialog for editing the comment of one backup and saves the new comment when OK is
 * pressed. When the dialog is built, invoke finds the backup group for pozicia and memType and
 * puts the current comment into an input field. On OK, a coroutine on the IO dispatcher updates
 * the backup in memory, copies its properties with the new "comment" value, and updates the
 * matching entries in svetyProperties. It then stores the serialized properties, rebuilds
 * zoznamCasov and shows a toast on the UI thread. The global svety and svetyProperties are changed
 * from that background thread.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.padding
import org.jetbrains.anko.verticalLayout

internal class SvetDetailMenuSvetAlert(
    private val pozicia: Int,
    private val memType: Cloudy,
    private val index: Int,
    private val detail: SvetDetail
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        // The ref holds the input field so the OK handler, which runs later, can read what the
        // user typed.
        val poznamka = Ref.ObjectRef<TextInputEditText>()
        val zal = svety[pozicia].zalohy[memType]
        // This is read once, when the dialog is built; it is null if the group, the backup or its
        // properties are missing.
        val backupProp = zal?.backupy?.get(index)?.backupProp


        alert.customView {

            verticalLayout {
                padding = dip(5)

                poznamka.element = textInputEditText {
                    minLines = 1
                }
                zal?.let {
                    poznamka.element?.setText(it.backupy[index].komentar)
                }

            }
        }
        alert.positiveButton(android.R.string.ok) {

            CoroutineScope(Dispatchers.IO).launch {
                // With no backup group there is nothing to change.
                if (zal == null) {
                    return@launch
                }
                val backup = zal.backupy[index]
                backup.komentar = poznamka.element!!.text.toString()
                // The comment has already been set in memory, so without properties the change is
                // kept only in memory and nothing is written.
                if (backupProp == null) return@launch




                val prop = Properties()
                // Copying all existing keys means only the "comment" value differs in what is
                // saved.
                prop.putAll(backupProp.prop)
                prop.put("comment", backup.komentar)



                //Zápis komentárov pre konkretný backup
                val backupworlds = svetyProperties
                        .get(memType)
                        ?.worldProperties
                backupworlds?.let {
                    // Only entries whose key equals the backup's directory name are changed.
                    it.filter { it.key == backup.adresar.name }.forEach {
                        logD(it)
                        val backupworld = it.value.backupProperties
                        backupworld[backup.backupProp.name]?.comment = backup.komentar
                    }
                }

                backupProp.updateProp(prop)

                val baos = ByteArrayOutputStream()
                // The header line records when the file was written, in the
                // year-month-day_hour-minute-second_millisecond pattern.
                prop.store(baos, "created at "+SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(Date()))
                baos.flush()
                baos.close()

                backupProp.storeContent(prop, baos.toByteArray())

                // The time list is rebuilt from scratch, one entry per backup in the same order,
                // so the edited comment shows up.
                zal.zoznamCasov.clear()
                for (x in 0 until zal.backupy.size) {


                    zal.zoznamCasov.add(
                        pridajCas(
                            zal.backupy[x].newestTime,
                            zal.backupy[x].fromDevice,
                            deviceName,
                            zal.backupy[x].komentar
                        )
                    )

                }



                // Toasts must be shown on the main thread, not from the IO coroutine.
                detail.runOnUiThread {
                    toast(detail, detail.getString(R.string.commentChangedMessage))
                }
            }


        }
    }
}
