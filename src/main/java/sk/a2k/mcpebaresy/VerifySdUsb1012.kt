/*
 * Shows an information dialog with an image picked by ktora. Pressing OK opens the system folder
 * picker at baresyUri, through the SDCARD or USBOTG result launcher. The image is set in the show
 * listener unless the activity is finishing.
 */
package sk.a2k.mcpebaresy

import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.appcompat.app.AlertDialog

fun MemTest.verifySdUsb1012(ktora: Cloudy, baresyUri: Uri?) {
    val zdrojObr = when(ktora) {
        Cloudy.SDCARD -> R.drawable.android11_bkp_sd
        Cloudy.USBOTG -> R.drawable.android11_bkp_usb
        else -> 0
    }
    val layout = vytvor_obrazok(R.id.obr11bkp, zdrojObr, R.string.a10_bkp_req_text)
    val alertDialog = AlertDialog.Builder(activity)
        .setTitle(R.string.information)
        .setView(layout)
        .setPositiveButton(R.string.okString) { _, _ ->
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            // EXTRA_INITIAL_URI only suggests where the picker starts.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, baresyUri)
            // Any other Cloudy value closes the dialog without launching a picker.
            when (ktora) {
                Cloudy.SDCARD -> vysledokSDCARD_11.launch(intent)
                Cloudy.USBOTG -> vysledokUSB_11.launch(intent)
                else -> {}
            }
        }
        .create()
    // Unlike verifySdUsb, this listener is set even when zdrojObr is 0.
    alertDialog.setOnShowListener {
        if (!activity.isFinishing) nastav_obrazok(alertDialog, R.id.obr11bkp)
    }
    alertDialog.show()
}
