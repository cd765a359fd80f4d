package sk.a2k.mcpebaresy

import androidx.appcompat.app.AlertDialog

fun MemTest.verifySdUsb(doDialog: Boolean, zdrojObr: Int, popis: Int, ktora: Cloudy, sdusbVol: UniVolume) {
    // When doDialog is true, the access request waits for the user to press OK; closing the dialog
    // otherwise launches nothing.
    if(doDialog) {
        val layout = vytvor_obrazok(R.id.obr11app, zdrojObr, popis)
        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.information)
            .setView(layout)
            .setPositiveButton(R.string.okString) { _, _ ->
                // pokracujem, musim overit zapisovacie prava do adresara v externom uloziste !!!
                when (ktora) {
                    // Each volume kind has its own launcher so its result returns to the matching
                    // handler.
                    Cloudy.SDCARD -> vysledokAndroidSDCard_6_10.launch(sdusbVol.accessIntent)
                    Cloudy.USBOTG -> vysledokAndroidUSB_6_10.launch(sdusbVol.accessIntent)
                    else -> {}
                }
            }
            .create()
        // A zdrojObr of 0 means there is no image, so the image is not set.
        if(zdrojObr != 0) {
            alertDialog.setOnShowListener {
                // Skipped while the activity is finishing.
                if (!activity.isFinishing) nastav_obrazok(alertDialog, R.id.obr11app)
            }
        }
        alertDialog.show()
    } else {
        // pokracujem, musim overit zapisovacie prava do adresara v externom uloziste !!!
        when (ktora) {
            // Other Cloudy values request nothing.
            Cloudy.SDCARD -> vysledokAndroidSDCard_6_10.launch(sdusbVol.accessIntent)
            Cloudy.USBOTG -> vysledokAndroidUSB_6_10.launch(sdusbVol.accessIntent)
            else -> {}
        }
    }
}
