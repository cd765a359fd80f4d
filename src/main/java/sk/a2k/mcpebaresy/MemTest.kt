/*
 * Runs a chain of storage checks that either hands MainActivity a usable game-data or backup
 * folder or asks the user to grant access. testovaniePamate reads the device's storage volumes
 * into zoznamVolumov, then loops on the kanal channel, where each received storage name picks an
 * SDK-specific verify method. A verify method registers a folder through the activity's
 * setMemPaths calls, sends the next storage name into kanal, or shows a dialog whose button opens
 * a system picker. The picker's answer arrives in one of the launcher callbacks, which persist the
 * URI grant and continue the chain through send helpers. mameUriOpravnenie finds those persisted
 * grants again on later runs, and a refused grant usually ends in a blocking dialog that quits the
 * app.
 */
package sk.a2k.mcpebaresy

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.documentfile.provider.DocumentFile

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * The launchers below are registered in property initializers, and registerForActivityResult
 * throws once the activity has reached STARTED, so a MemTest has to be constructed before that
 * point, for example during onCreate. kanal is both read by testovaniePamate and written by the
 * verify methods, so they all share one message queue.
 */
class MemTest(val kanal: Channel<String>, val activity: MainActivity) {
    /**
     * Set by testovaniePamate from usbMassStorageConnected at the start of each run.
     */
    private var usbConnected = false
    /**
     * Document ids of this provider have the form "<root>:<path under that root>", and "primary"
     * names the primary shared storage. These ids are turned into document URIs with
     * buildDocumentUri and then matched against persisted grants by their last path segment in
     * mameUriOpravnenie.
     */
    private val EXTERNAL_STORAGE_PROVIDER_AUTHORITY = "com.android.externalstorage.documents"
    private val MINECRAFT_ROOT_ID =
            "primary:Android/data/com.mojang.minecraftpe/files"
    private val MINECRAFT_WORLDS_ROOT_ID =
            "primary:Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds"
    private val ANDROID_DATA_ROOT_ID =
            "primary:Android/data"
    private val MCPE_BARESY_ROOT_ID =
            "primary:MCPEBaReSy"
    private val EXTERNAL_ROOT_ID =
            "primary:"
    /**
     * Literal extra keys read by the system folder picker; only createOpenDocumentTreeIntent puts
     * them on an intent.
     */
    private val EXTRA_SHOW_ADVANCED = "android.content.extra.SHOW_ADVANCED"
    private val EXTRA_INITIAL_URI = "android.provider.extra.INITIAL_URI"



    /**
     * Filled by testovaniePamate from one of the nacitajVolumy_* readers and searched by
     * vratUniVol. It is appended to and never cleared, so calling testovaniePamate twice adds
     * duplicates, and vratUniVol's first-match search then keeps returning the earlier entries.
     */
    private val zoznamVolumov: ArrayList<UniVolume> = arrayListOf<UniVolume>()

//************************************************
//  access to external SD card
//************************************************
    val vysledokAndroidSDCard_6_10: ActivityResultLauncher<Intent> =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                logD(result)
                // Handles the SD card folder picker on older systems. Only an OK result that
                // carries a tree URI is kept. Read and write are both requested as persistable
                // whatever flags the picker returned, and takePersistableUriPermission throws when
                // the picker offered no persistable grant; that exception is caught here. Every
                // path that leaves vysledok false ends in accessNotAllowed, which quits the app.
                var vysledok = false
                if (result != null) {
                    logD(result)
                    if ((result.resultCode == AppCompatActivity.RESULT_OK)) {
                        // There are no request codes
                        val data: Intent? = result.data
                        if (data != null) {
                            val treeUri = data.data
                            if (treeUri != null) {
                                val fl_perms: Int? = result.data?.flags
                                if (fl_perms != null) {
                                    try {
                                        // Only grants taken this way show up in
                                        // persistedUriPermissions, which is the list
                                        // mameUriOpravnenie searches on later runs, so skipping
                                        // this call would make the user pick the folder again
                                        // after every restart.
                                        activity.contentResolver.takePersistableUriPermission(
                                            treeUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        )
                                        val opravnenia=activity.contentResolver.persistedUriPermissions
                                        logD(opravnenia)
                                        // sendSdCardName610 runs on an IO coroutine so this
                                        // callback, which runs on the main thread, returns at
                                        // once. vysledok is set right after the launch, so a
                                        // failure inside that coroutine does not reach
                                        // accessNotAllowed.
                                        CoroutineScope(Dispatchers.IO).launch() {
                                            sendSdCardName610()
                                        }
                                        vysledok = true
                                    } catch (e: Exception) {
                                        logD(e.localizedMessage)

                                    }
                                }
                            }
                        }
                    }
                }
                if (!vysledok) {
                    accessNotAllowed()
                }
            }
//************************************************
//  access to External USB keys
//************************************************
    val vysledokAndroidUSB_6_10: ActivityResultLauncher<Intent> =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                logD(result)
                // Same checks as the SD card callback above, but the chain continues through
                // sendUsbName610 instead.
                var vysledok = false
                if (result != null) {
                    logD(result)
                    if ((result.resultCode == AppCompatActivity.RESULT_OK)) {
                        // There are no request codes
                        val data: Intent? = result.data
                        if (data != null) {
                            val treeUri = data.data
                            if (treeUri != null) {
                                val fl_perms: Int? = result.data?.flags
                                if (fl_perms != null) {
                                    try {
                                        activity.contentResolver.takePersistableUriPermission(
                                            treeUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        )
                                        val opravnenia = activity.contentResolver.persistedUriPermissions
                                        logD(opravnenia)
                                        CoroutineScope(Dispatchers.IO).launch() {

                                            // Runs off the main thread for the same reason as the
                                            // SD card callback; vysledok below does not wait for
                                            // it.
                                            sendUsbName610()
                                        }
                                        vysledok = true
                                    } catch (e: Exception) {

                                        logD(e.localizedMessage)


                                    }
                                }
                            }
                        }
                    }
                }
                if (!vysledok) {
                    accessNotAllowed()
                }
            }
//************************************************
//  access to backup dir
//************************************************
    private val vysledokBackupDir_11: ActivityResultLauncher<Intent> =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                logD(result)
                // Shared result handler for three pickers: the two primary-storage dialogs in
                // verifyExternalMemoryAccess_11_a_viac and the create-folder dialog in
                // verify_SD_USB_10_12. Unlike the callbacks above, the requested flags are masked
                // by the ones the picker actually returned.
                var vysledok = false
                if (result != null) {
                    if ((result.resultCode == AppCompatActivity.RESULT_OK)) {
                        // There are no request codes
                        val data: Intent? = result.data
                        if (data != null) {
                            val treeUri = data.data
                            if (treeUri != null) {
                                val fl_perms: Int? = result.data?.flags
                                if (fl_perms != null) {
                                    try {
                                        // Worked example: the picker returns read (0x1), write
                                        // (0x2) and persistable (0x40), so fl_perms is 0x43 and
                                        // the mask gives 0x43 and 0x3 = 0x3, read plus write. If
                                        // the picker returned only read, takeFlags is 0x1 and the
                                        // persisted grant is read-only.
                                        val takeFlags: Int =
                                                fl_perms and
                                                        (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                                        activity.contentResolver.takePersistableUriPermission(
                                                treeUri,
                                                takeFlags
                                        )
                                        CoroutineScope(Dispatchers.IO).launch() {

                                            // Every folder that arrives through this launcher,
                                            // whether on primary storage or on a removable volume,
                                            // continues through this one call.
                                            sendExternalName11()
                                        }
                                        vysledok = true
                                    } catch (e: Exception) {
                                        logD(e.localizedMessage)

                                    }
                                }
                            }
                        }
                    }
                }
                if (!vysledok) {
                    accessNotAllowed()
                }
            }

    val vysledokSDCARD_11: ActivityResultLauncher<Intent> =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                logD(result)
                // SD card picker result on newer systems. Success continues through
                // sendSdCardName11.
                var vysledok = false
                if (result != null) {
                    if ((result.resultCode == AppCompatActivity.RESULT_OK)) {
                        // There are no request codes
                        val data: Intent? = result.data
                        if (data != null) {
                            val treeUri = data.data
                            if (treeUri != null) {
                                val fl_perms: Int? = result.data?.flags
                                if (fl_perms != null) {
                                    try {
                                        val takeFlags: Int =
                                                fl_perms and
                                                        (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                                        activity.contentResolver.takePersistableUriPermission(
                                                treeUri,
                                                takeFlags
                                        )
                                        CoroutineScope(Dispatchers.IO).launch() {

                                            sendSdCardName11()
                                        }
                                        vysledok = true
                                    } catch (e: Exception) {
                                        logD(e.localizedMessage)

                                    }
                                }
                            }
                        }
                    }
                }

                // Unlike the app-data and backup callbacks, a refused SD card pick does not quit
                // the app; sdcardUsbSend is launched so the chain can move on.
                if (!vysledok) {
                    CoroutineScope(Dispatchers.IO).launch() {

                        sdcardUsbSend(this@MemTest)
                    }
                }
            }

    val vysledokUSB_11: ActivityResultLauncher<Intent> =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                logD(result)

                // USB OTG picker result on newer systems. Success goes to usbOtgSend and failure
                // goes to usbDropboxSend, so neither outcome quits the app.
                var vysledok = false
                if (result != null) {
                    if ((result.resultCode == AppCompatActivity.RESULT_OK)) {
                        // There are no request codes
                        val data: Intent? = result.data
                        if (data != null) {
                            val treeUri = data.data
                            if (treeUri != null) {
                                val fl_perms: Int? = result.data?.flags

                                if (fl_perms != null) {
                                    try {
                                        val takeFlags: Int =
                                                fl_perms and
                                                        (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                                        activity.contentResolver.takePersistableUriPermission(
                                                treeUri,
                                                takeFlags
                                        )
                                        CoroutineScope(Dispatchers.IO).launch() {

                                            usbOtgSend(this@MemTest)
                                        }
                                        vysledok = true
                                    } catch (e: Exception) {
                                        logD(e.localizedMessage)

                                    }
                                }
                            }
                        }
                    }
                }

                if (!vysledok) {
                    CoroutineScope(Dispatchers.IO).launch() {
                        usbDropboxSend(this@MemTest)
                    }
                }

            }

    val vysledokAndroidAppData: ActivityResultLauncher<Intent> =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                logD(result)
                // Result of the picker that verifyAppMemoryAccess_11_a_viac opens on the Minecraft
                // files folder. Success continues through sendAppDataName; any failure quits
                // through accessNotAllowed.
                var vysledok = false
                if (result != null) {
                    if ((result.resultCode == AppCompatActivity.RESULT_OK)) {
                        // There are no request codes
                        val data: Intent? = result.data
                        if (data != null) {
                            val treeUri = data.data
                            if (treeUri != null) {
                                val fl_perms: Int? = result.data?.flags

                                if (fl_perms != null) {
                                    try {
                                        val takeFlags: Int =
                                                fl_perms and
                                                        (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                                        activity.contentResolver.takePersistableUriPermission(
                                                treeUri,
                                                takeFlags
                                        )
                                        CoroutineScope(Dispatchers.IO).launch() {

                                            sendAppDataName()
                                        }
                                        vysledok = true
                                    } catch (e: Exception) {
                                        logD(e.localizedMessage)

                                    }
                                }
                            }
                        }
                    }
                }

                if (!vysledok) {
                    accessNotAllowed()
                }
            }

//********************************************
// Testovanie pamate
//********************************************

    val kontrolaOpravneniInternalMemory = activity.
    registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { isGranted: Map<String, Boolean> ->
        var suma:Boolean=true
        // suma turns false as soon as any requested permission is denied. An empty map leaves it
        // true, so an empty answer counts as granted.
        for (i in isGranted.entries) {
            if (!i.value) suma = false
        }
        if (suma) {
            // checkInternalMemoryAppName runs on IO because the answer arrives on the main thread.
            CoroutineScope(Dispatchers.IO).launch() {
                checkInternalMemoryAppName()
            }
        } else {
            accessNotAllowed()
        }
    }


    /**
     * Used on API 23 to 29, where the legacy storage permission gives plain file access to the
     * game's data folder.
     */
    private suspend fun verifyAppMemoryAccess_6_10() {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            // If internalMemoryPath were "/storage/emulated/0", j would be
            // "/storage/emulated/0/Android/data/com.mojang.minecraftpe/files".
            val j = internalMemoryPath + "/Android/data/com.mojang.minecraftpe/files"
            activity.setMemPathsApp(UniFile(j, FileType.FILE, true), true)
        } else {
            logD("nemáme práva")

            // The dialog is skipped when the activity is already closing. It is built on Main
            // because dialogs must be created on the UI thread.
            if (!activity.isFinishing) withContext(Dispatchers.Main) {
                val adbuilder = AlertDialog.Builder(activity)
                    .setTitle(R.string.information)
                    .setMessage(R.string.perm_oznam_int)
                // OK requests both storage permissions. The answer goes to
                // kontrolaOpravneniInternalMemory, so this method sends nothing to kanal itself.
                adbuilder.setPositiveButton(R.string.okString) { dialogObj, _ ->
                    kontrolaOpravneniInternalMemory.launch(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )


                }
                val adba: AlertDialog = adbuilder.create()
                adba.show()
            }
        }
    }

    /**
     * From API 29 the USB key is checked through verify_SD_USB with an explanatory picture, not
     * through verify_SD_USB_10_12 as the SD card is from API 30.
     */
    private suspend fun verifyUSBAccess_10_a_viac() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            verify_SD_USB(
                Cloudy.USBOTG, true, R.drawable.android11_bkp_usb, R.string.a11_app_req_bkp
            )
        }
    }

    private fun verifyUSBAccess_5() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            // Below API 23 there is no USB check, and the chain moves straight to Google.
            CoroutineScope(Dispatchers.IO).launch {
                kanal.send(Cloudy.GOOGLE.toString())
            }
        }
    }

    /**
     * Checks a removable volume by its root-level grant. ktore selects the volume. doDialog,
     * zdrojObr and popis are only passed on to verifySdUsb when no grant exists; zdrojObr and
     * popis are resource ids, and 0 means none.
     */
    private suspend fun verify_SD_USB(
        ktore: Cloudy,
        doDialog: Boolean = false,
        zdrojObr: Int = 0,
        popis: Int = 0
    ) {
        // A null volume means the device has no matching SD card or USB key; the last branch of
        // this method then skips to the next storage.
        val tmpUniVol = vratUniVol(ktore)
        if (tmpUniVol != null) {
            val uri = tmpUniVol.uri
            // The grant is matched against the volume's root URI. A root built from uuid
            // "1234-ABCD" ends in "1234-ABCD", and a tree grant whose last segment decodes to
            // "1234-ABCD:" matches once the trailing colon is removed.
            val tmpGranted = uri?.let { mameUriOpravnenie(it) }
            if (tmpGranted != null) {
                val grantedFolder = UniFile(
                    absolutePath = tmpGranted.toString(),
                    fileType = FileType.URI,
                    printLog = true,
                    uri = tmpGranted,
                    origUri = tmpGranted.toString()
                )
                // If the folder can neither be found nor created, this storage is skipped and the
                // check goes on with the next one.
                var baresyFolder =
                    grantedFolder.findFolder("MCPEBaReSy") ?: grantedFolder.createDirectory("MCPEBaReSy")
                // The MCPEBaReSy folder under the granted root becomes the backup location for
                // this volume.
                if (baresyFolder != null) activity.setMemPathsExtSDCardUsb(baresyFolder, ktore)
                else {
                    logD("nepodarilo sa vytvoriť backup adresár")
                    // When no backup folder can be had, the chain moves on: an SD card failure
                    // continues with the USB key, and any other failure continues with Google.
                    sendAkoDalej(activity, if (ktore == Cloudy.SDCARD) Cloudy.USBOTG.toString() else Cloudy.GOOGLE.toString())
                }
            } else {
                if (!activity.isFinishing) withContext(Dispatchers.Main) {
                    // With no grant, verifySdUsb shows the prompt on the main thread; the picker
                    // result then arrives in one of the launchers above.
                    verifySdUsb(doDialog, zdrojObr, popis, ktore, tmpUniVol)
                }
            }
        } else {
            // Fallback order: SD card to USB OTG, and USB OTG to Google. Any other value keeps
            // "KONIEC", which ends the chain in testovaniePamate.
            var nasledujCloudy = "KONIEC"
            when (ktore) {
                Cloudy.SDCARD -> {
                    nasledujCloudy = Cloudy.USBOTG.toString()
                }
                Cloudy.USBOTG -> {
                    nasledujCloudy = Cloudy.GOOGLE.toString()
                }
                else -> {}
            }
            // The send runs in its own coroutine so this method can return to the testovaniePamate
            // loop, which is the receiver that will take the message.
            CoroutineScope(Dispatchers.IO).launch() {
                kanal.send(nasledujCloudy)
            }
        }
    }

    /**
     * SD card check used from API 30 on. The grant is looked for on the MCPEBaReSy folder itself
     * rather than on the volume root, so only the backup folder needs to be granted.
     */
    suspend fun verify_SD_USB_10_12(
        ktore: Cloudy
    ) {
        val tmpUniVol = vratUniVol(ktore)
        if (tmpUniVol != null) {
            val uri: Uri? = vratBaresyUri(ktore)
            // tmpGranted stays null when vratBaresyUri returns null, because mameUriOpravnenie
            // returns null for a null target.
            var tmpGranted = mameUriOpravnenie(uri)

            if (tmpGranted != null) {
                val grantedFolder = UniFile(
                    absolutePath = tmpGranted.toString(),
                    fileType = FileType.URI,
                    printLog = true,
                    uri = tmpGranted
                )
                // The grant already points at MCPEBaReSy, so the folder is registered as it is,
                // with no findFolder or createDirectory step.
                activity.setMemPathsExtSDCardUsb(grantedFolder, ktore)

            } else {
                // Without a grant, the volume's real filesystem path is scanned to decide which
                // prompt to show.
                var baresyDir: java.io.File? = null

                val volumePath = vratUniVol(ktore)?.path
                if (volumePath != null) {
                    // listFiles returns null when the directory cannot be read. baresyDir then
                    // stays null and the create-folder dialog is shown.
                    val volumeFiles = java.io.File(volumePath).listFiles()
                    if (volumeFiles != null) {
                        for (i in volumeFiles) {
                            if (i.name == "MCPEBaReSy") {
                                if (i.isDirectory) {
                                    baresyDir = i
                                    break
                                }
                            }
                        }
                    }
                }
                // ak existuje takýto priečinok potom vytvoríme dialog zobrazíme obrázok návodu
                // a vysvetlivky
                if (baresyDir != null) {
                    // The folder exists but has no grant; verifySdUsb1012 prompts the user to
                    // grant it, starting from its URI.
                    if (!activity.isFinishing) withContext(Dispatchers.Main) {
                        verifySdUsb1012(ktore, uri)
                    }
                } else {
                    // runOnUiThread posts the dialog and does not wait for it, unlike the
                    // withContext branch above, so this method returns straight away.
                    activity.runOnUiThread {
                        var zdrojObr = 0
                        when (ktore) {
                            // Picks the instruction picture for the volume. Other values leave 0,
                            // but vytvor_obrazok still adds an empty ImageView, because only idObr
                            // decides whether the image is added.
                            Cloudy.SDCARD -> zdrojObr = R.drawable.android11_crt_sd
                            Cloudy.USBOTG -> zdrojObr = R.drawable.android11_crt_usb
                            else -> {}
                        }
                        val scrollView =
                                vytvor_obrazok(R.id.obr11crt, zdrojObr, R.string.a11_app_req_crt)

                        val adbuilder = AlertDialog.Builder(activity)
                                .setTitle(R.string.information)
                                .setView(scrollView)
                        val adba: AlertDialog =
                                adbuilder.setPositiveButton(R.string.okString) { dialogObj, _ ->

                                    val intent: Intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                                            .apply {
                                                // The create-document picker makes a directory named
                                                // MCPEBaReSy, starting at the volume's root. The
                                                // result is handled by vysledokBackupDir_11.
                                                type = DocumentsContract.Document.MIME_TYPE_DIR
                                                putExtra(Intent.EXTRA_TITLE, "MCPEBaReSy")
                                                // Add "content://..." child directory
                                                putExtra(
                                                        DocumentsContract.EXTRA_INITIAL_URI,
                                                        vratUniVol(ktore)?.uri
                                                )
                                            }
                                    vysledokBackupDir_11.launch(intent)
                                }.create()
                        // The picture is resized once the dialog is shown, when the ImageView is
                        // in the dialog's view tree and findViewById can reach it.
                        adba.setOnShowListener { dialogObj ->
                            if (!activity.isFinishing) nastav_obrazok(adba, R.id.obr11crt)
                        }
                        adba.show()
                    }
                }

            }

        } else {
            // Same fallback order as in verify_SD_USB when the volume is missing.
            var nasledujCloudy = "KONIEC"
            when (ktore) {
                Cloudy.SDCARD -> {
                    nasledujCloudy = Cloudy.USBOTG.toString()
                }
                Cloudy.USBOTG -> {
                    nasledujCloudy = Cloudy.GOOGLE.toString()
                }
                else -> {}
            }
            CoroutineScope(Dispatchers.IO).launch() {
                kanal.send(nasledujCloudy)
            }
        }
    }

    /**
     * Document URI of the MCPEBaReSy folder at the top of the volume's document tree, or null when
     * the volume is unknown or has no root URI.
     */
    fun vratBaresyUri(ktore: Cloudy): Uri? {
        var baresyUri: Uri? = null
        val tmpUniVol: UniVolume? = vratUniVol(ktore)
        if (tmpUniVol?.uri != null) {
            // With uuid "1234-ABCD" the document id is "1234-ABCD:MCPEBaReSy". Its last path
            // segment is what mameUriOpravnenie compares against the grants.
            baresyUri = DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_PROVIDER_AUTHORITY, "${vratUniVol(ktore)?.uuid}:MCPEBaReSy")
        }
        return baresyUri
    }

    /**
     * Returns the first entry in zoznamVolumov that fits the role, or null when none fits. Roles
     * other than EXTERNAL, SDCARD and USBOTG always give null.
     */
    fun vratUniVol(ktore: Cloudy): UniVolume? {
        var vrat: UniVolume? = null
        when (ktore) {
            Cloudy.EXTERNAL ->
                for (i in zoznamVolumov) {

                    if (i.primary) {
                        vrat = i
                        break
                    }

                }

            Cloudy.SDCARD ->
                for (i in zoznamVolumov) {
                    // Non-primary volumes are split by their volId prefix: without "public:8" a
                    // volume counts as the SD card, and with it the volume counts as the USB key.
                    if (!i.primary && (!i.volId.startsWith("public:8"))) {
                        vrat = i
                        break
                    }
                }
            Cloudy.USBOTG ->
                for (i in zoznamVolumov) {
                    if (!i.primary && (i.volId.startsWith("public:8"))) {
                        vrat = i
                        break
                    }
                }
            else -> {}
        }
        return vrat
    }

    /**
     * Builds the scrollable dialog body: an optional text and an optional picture stacked
     * vertically. popis 0 drops the text. idObr 0 drops the picture even if zdrojObr is set. The
     * ImageView takes idObr as its id so nastav_obrazok can find it after the dialog is shown.
     */
    fun vytvor_obrazok(idObr: Int, zdrojObr: Int, popis: Int): NestedScrollView {

        val scrollView = NestedScrollView(activity)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        if (popis != 0) {
            val label = TextView(activity)
            label.setText(popis)
            // dip(6) at density 2.0 is 12, and that pixel count is what textSize receives.
            label.textSize = dip(6).toFloat()
            label.setPadding(dip(10), dip(5), dip(10), dip(20))
            layout.addView(label)

        }

        if (idObr != 0) {
            val obr = ImageView(activity)
            obr.setImageDrawable(
                    ResourcesCompat.getDrawable(
                            activity.getResources(),
                            zdrojObr,
                            null
                    )
            )
            obr.id = idObr
            layout.addView(obr)
        }
        // Every body gets the same id; each dialog holds only one of them.
        scrollView.id = R.id.rolo11app
        scrollView.setPadding(dip(20), 0, dip(20), 0)
        scrollView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        scrollView.addView(layout)
        scrollView.isVerticalScrollBarEnabled = true
        return scrollView
    }

    //  SDK 29+
    fun nacitajVolumy_10_a_viac(): ArrayList<UniVolume> {
        // Reads the public StorageVolume list, available from API 29. A volume that throws one of
        // the caught reflection errors is skipped, and the rest are still read.
        val zoznam = arrayListOf<UniVolume>()



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val sm: StorageManager = activity.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val volumes = sm.storageVolumes
            logD(volumes)
            for (storageVolume in volumes) {
                if (storageVolume != null) {
                    try {

                        val primary = storageVolume.isPrimary
                        val volumeDescription = storageVolume.getDescription(activity)
                        // When a volume reports no uuid, its description is used as the id for the
                        // root URI.
                        val uuid: String = storageVolume.uuid ?: volumeDescription
                        val volumePath: String

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // A volume without a directory is skipped by continue, so it never
                            // reaches zoznamVolumov.
                            volumePath = storageVolume.directory?.absolutePath ?: continue
                        } else {
                            // hidden getter before API 30
                            val pathGetter = storageVolume.javaClass.getMethod("getPath")
                            // A null path from the hidden getter also skips the volume.
                            volumePath = pathGetter.invoke(storageVolume) as String? ?: continue
                        }

                        val getterId = storageVolume.javaClass.getMethod("getId")
                        // The id read here is what vratUniVol checks for the "public:8" prefix.
                        val volumeId = getterId.invoke(storageVolume) as String
                        val uri = DocumentsContract.buildRootUri(
                            EXTERNAL_STORAGE_PROVIDER_AUTHORITY,
                            uuid
                        )
                        // Only removable volumes get a tree-picker intent; the primary volume's
                        // entry carries null.
                        val intent = if (!primary) {
                            storageVolume.createOpenDocumentTreeIntent()
                        } else {
                            null
                        }
                        zoznam.add(
                            UniVolume(volumeDescription,volumeId,uuid,volumePath,primary,uri,intent)
                        )
                    } catch (e: NoSuchMethodError) {
                        logD(e.localizedMessage)
                    } catch (e: NoSuchMethodException) {
                        logD(e.localizedMessage)
                    }
                }

            }
        }
        return zoznam
    }

    //  SDK 23
    fun nacitajVolumy_6(): ArrayList<UniVolume> {
        // API 23 has no public volume list, so the list and every field of each volume are read
        // through reflection.
        val zoznam = arrayListOf<UniVolume>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val sm: StorageManager = activity.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val volumes = sm.javaClass.getMethod("getVolumeList").invoke(sm) as Array<*>
            logD(volumes)
            for (storageVolume in volumes) {
                if (storageVolume != null) {
                    val primary =
                        (storageVolume.javaClass.getMethod("isPrimary")
                            .invoke(storageVolume)) as Boolean
                    logD(primary)
                    logD(storageVolume.javaClass.methods)
                    val mPathGetter = storageVolume.javaClass.getMethod("getPath")
                    val mVolIdGetter = storageVolume.javaClass.getMethod("getId")
                    val mStateGetter = storageVolume.javaClass.getMethod("getState")
                    val mGetDescrGetter =
                        storageVolume.javaClass.getMethod("getDescription", Context::class.java)
                    val mGetUniqueId = storageVolume.javaClass.getMethod("getUuid")
                    var uuid:String=""
                    var volumePath: String = (mPathGetter.invoke(storageVolume)) as String? ?: ""
                    logD(volumePath)

                    var volumeId: String = (mVolIdGetter.invoke(storageVolume) as String?) ?: ""
                    logD(volumeId)
                    val state = mStateGetter.invoke(storageVolume) as String?
                    logD(state)

                    val volumeDescription =
                        (mGetDescrGetter.invoke(storageVolume, activity) as String?) ?: ""
                    logD(volumeDescription)

                    // A missing uuid falls back to the description, and then to "" when both are
                    // missing; that empty uuid is filtered out below.
                    uuid = (mGetUniqueId.invoke(storageVolume) as String?) ?: volumeDescription
                    logD(uuid)
                    val uri = DocumentsContract.buildRootUri(
                        EXTERNAL_STORAGE_PROVIDER_AUTHORITY, uuid
                    )
                    // Builds a tree-picker intent that opens at this volume's root.
                    val intent = createOpenDocumentTreeIntent(uuid)

                    // A volume is kept only when id, path and uuid are all non-empty. A volume
                    // whose getPath returned null has volumePath "" and is dropped.
                    if ((volumeId!="") && (volumePath!="") && (uuid!="")) {
                        zoznam.add(
                            UniVolume(volumeDescription,volumeId,uuid,volumePath,primary,uri,intent)
                        )
                    }

                }

            }
        }
        return zoznam
    }

    //  SDK 24-28
    fun nacitajVolumy_7_9(): ArrayList<UniVolume> {
        // Reads volumes on API 24 to 28 through the public list, with path and id still taken
        // through reflection.
        val zoznam = arrayListOf<UniVolume>()

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
            val sm: StorageManager = activity.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val volumes = sm.storageVolumes
            logD(volumes)
            for (storageVolume in volumes) {
                if (storageVolume != null) {
                    val primary = storageVolume.isPrimary
                    logD(primary)
                    logD(storageVolume.javaClass.methods)
                    val volumeDescription = storageVolume.getDescription(activity)
                    var uuid = storageVolume.uuid ?: volumeDescription
                    var mPathGetter = storageVolume.javaClass.getMethod("getPath")
                    var mVolIdGetter = storageVolume.javaClass.getMethod("getId")
                    val volumePath = (mPathGetter.invoke(storageVolume) as String)
                    val volumeId: String = (mVolIdGetter.invoke(storageVolume) as String)

                    val uri = DocumentsContract.buildRootUri(
                        EXTERNAL_STORAGE_PROVIDER_AUTHORITY, uuid
                    )
                    // createAccessIntent(null) asks for access to the whole volume; its return
                    // type is nullable, so the stored intent may be null.
                    val intent = storageVolume.createAccessIntent(null)
                    zoznam.add(
                        UniVolume(volumeDescription,volumeId,uuid,volumePath,primary,uri,intent)
                        )
                }

            }
        }
        return zoznam
    }

    /**
     * Gives the picture a height of width times 16 over 9 in integer arithmetic, so 720 becomes
     * 1280 and 100 becomes 177. The width is read at show time; a width of 0 gives a height of 0.
     */
    fun nastav_obrazok(adba: AlertDialog, idObr: Int) {
        // Set a fixed height for the ImageView
        if (idObr != 0) {
            val imageView = adba.findViewById<ImageView>(idObr)

            if (imageView != null) {
                val adbWidth = imageView.width
                val newHeight = adbWidth * 16 / 9

                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    newHeight
                )
                params.gravity = Gravity.CENTER
                imageView.layoutParams = params
                imageView.requestLayout()
            }
        }
    }

    /**
     * Never returns normally; the calling coroutine stays suspended here and handles one kanal
     * message after another.
     */
    suspend fun testovaniePamate() {
        usbConnected = usbMassStorageConnected()

        // API 23 uses the reflection reader, 24 to 28 the mixed reader, and 29 and up the public
        // reader. Below 23 nothing is read; there the SD card and USB steps skip ahead without
        // consulting the list.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            zoznamVolumov.addAll(nacitajVolumy_6())
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
            zoznamVolumov.addAll(nacitajVolumy_7_9())

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            zoznamVolumov.addAll(nacitajVolumy_10_a_viac())
        else logD("${Build.VERSION.SDK_INT} -> čo s tým")

        while (true) {
            // Suspends until a verify method, a launcher callback or another sender posts the next
            // storage name.
            val spravaPRIS = kanal.receive()
            logDFullStack("prišlo do kanálu:" + spravaPRIS)
            if (spravaPRIS == Cloudy.APPLICATION.toString()) verifyAppMemoryAccess()
            else if (spravaPRIS == Cloudy.EXTERNAL.toString()) verifyExternalMemoryAccess()
            else if (spravaPRIS == Cloudy.SDCARD.toString()) verifySDCardAccess()
            else if (spravaPRIS == Cloudy.USBOTG.toString()) verifyUSBAccess()
            else if (spravaPRIS == Cloudy.GOOGLE.toString())
                verifyGoogleAccess()
            else if (spravaPRIS == Cloudy.DROPBOX.toString())
                verifyDropboxAccess()
            else if (spravaPRIS == "KONIEC") {

                // "KONIEC" ends the chain. The list view is shown on Main, then the activity is
                // told that testing is done.
                withContext(Dispatchers.Main) {
                    showRcView()
                }
                activity.setTestovaniePamateDokoncene(true)
                activity.noWorldfound()
                activity.povolReklamu()

            } else {
                logD("$spravaPRIS - čo s tým")
                TODO("Not yet implemented")
            }
        }
    }

    /**
     * Returns true when any interface of any attached USB device reports the mass-storage class.
     */
    fun usbMassStorageConnected(): Boolean {
        val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager

        //Get the list of attached devices
        val devices: MutableMap<String, UsbDevice>? = usbManager.deviceList
        val accessories: Array<UsbAccessory>? = usbManager.accessoryList

        if (devices != null) {
            logD("USB device list=${devices}")
        }
        if (accessories != null) {
            logD("USB accessory list=${accessories}")
        }

        var isUSB_Connected = false
        //Loop through list of devices and look for a mass storage one
        if (devices != null) {
            // The scan continues after a match; this does not change the result.
            for (d in devices) {
                logD("${d.key}")
                var sampleDevice: UsbDevice = d.value
                for (i in 0 until sampleDevice.getInterfaceCount()) {
                    val usbInterface: UsbInterface = sampleDevice.getInterface(i)
                    //If its a mass storage device this also needs read/write permission to write to
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                        // A match sets the flag but does not request device permission.
                        isUSB_Connected = true
                    }
                }
            }
        }
        return isUSB_Connected
    }

    /**
     * Below API 23 the data folder is used directly, API 23 to 29 requires the storage permission,
     * and API 30 and up requires a document-tree grant on the game's data folder.
     */
    @SuppressLint("NewApi")
    suspend fun verifyAppMemoryAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) verifyAppMemoryAccess_5()
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) verifyAppMemoryAccess_6_10()
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) verifyAppMemoryAccess_11_a_viac()
        else logD("${Build.VERSION.SDK_INT} -> čo s tým")
    }

    /**
     * Grants and registers the game's data folder through the document provider on API 30 and up.
     */
    suspend fun verifyAppMemoryAccess_11_a_viac() {
        // if It's Android 11 or newer, create Intent and launch
        val appDataUri =
            DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_PROVIDER_AUTHORITY,MINECRAFT_ROOT_ID)

        // Matches a grant whose last segment decodes to
        // "primary:Android/data/com.mojang.minecraftpe/files".
        var tmpGranted = mameUriOpravnenie(appDataUri)

        if (tmpGranted != null) {
            val grantedFolder = UniFile(
                absolutePath = tmpGranted.toString(),
                fileType = FileType.URI,
                printLog = true,
                uri = tmpGranted
            )
            // The granted tree URI itself becomes the app-data location.
            activity.setMemPathsApp(grantedFolder,true)
        } else {
                if (!activity.isFinishing) withContext(Dispatchers.Main) {
                    // Without a grant, the dialog explains the step, and OK opens the tree picker
                    // on the data folder. The answer goes to vysledokAndroidAppData.
                    val scrollView = vytvor_obrazok(R.id.obr11app,R.drawable.android11_app,R.string.a11_app_req_tex)
                    val adbuilder = AlertDialog.Builder(activity)
                        .setTitle(R.string.information)
                        .setView(scrollView)
                    val adba: AlertDialog =
                        adbuilder.setPositiveButton(R.string.okString) { dialogObj, _ ->
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            intent.putExtra(
                                DocumentsContract.EXTRA_INITIAL_URI,
                                appDataUri
                            )
                            vysledokAndroidAppData.launch(intent)
                        }.create()
                    adba.setOnShowListener { dialogObj ->
                        if (!activity.isFinishing) nastav_obrazok(adba, R.id.obr11app)

                    }
                    adba.show()
                }
        }


    }

    /**
     * Same path as verifyAppMemoryAccess_6_10, but with no permission check, for systems below API
     * 23.
     */
    suspend fun verifyAppMemoryAccess_5() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val j = internalMemoryPath + "/Android/data/com.mojang.minecraftpe/files"
            activity.setMemPathsApp(UniFile(j, FileType.FILE, true), true)
        }
    }

    /**
     * Dropbox ends the chain by sending "KONIEC".
     */
    suspend fun verifyDropboxAccess() {
        CoroutineScope(Dispatchers.IO).launch {
            kanal.send("KONIEC")
        }
    }

    /**
     * Below API 30 the backup folder is a plain directory; from 30 on it is a document-tree grant.
     */
    @SuppressLint("NewApi")
    suspend fun verifyExternalMemoryAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) verifyExternalMemoryAccess_5_10()
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) verifyExternalMemoryAccess_11_a_viac()
        else logD("${Build.VERSION.SDK_INT} -> čo s tým")
    }

    /**
     * Called only from API 30 on, where primaryStorageVolume.directory exists. baresyTreeUri is only
     * logged.
     */
    suspend fun verifyExternalMemoryAccess_11_a_viac() {
        // 11+
        val baresyUri = DocumentsContract.buildDocumentUri(
                EXTERNAL_STORAGE_PROVIDER_AUTHORITY, MCPE_BARESY_ROOT_ID
        )
        val baresyTreeUri = DocumentsContract.buildTreeDocumentUri(
                EXTERNAL_STORAGE_PROVIDER_AUTHORITY, MCPE_BARESY_ROOT_ID
        )
        logD("uri =" + baresyUri)
        logD("uri2=" + baresyTreeUri)

        // subor is the persisted tree grant whose last segment matches "primary:MCPEBaReSy", or
        // null when there is none.
        val subor = mameUriOpravnenie(
            baresyUri
        )
        if (subor != null) {
            val uniHome = UniFile(subor.toString(), FileType.URI, true, null, subor)
            // The granted folder is registered as the backup location on primary storage.
            activity.setMemPathsExtSDCardUsb(uniHome, Cloudy.EXTERNAL)
        } else {

            val sm: StorageManager = activity.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolume = sm.primaryStorageVolume
            // Without a grant, the top level of primary storage is scanned for a MCPEBaReSy
            // directory. A null directory or listing gives null, which leads to the create dialog.
            var baresyDir = storageVolume.directory?.listFiles()?.firstOrNull {
                it.name == "MCPEBaReSy" && it.isDirectory
            }
            if (baresyDir != null) {
                if (!activity.isFinishing) withContext(Dispatchers.Main) {
                    // The folder exists, so the tree picker opens on it and the user only has to
                    // grant it.
                    val scrollView = vytvor_obrazok(R.id.obr11bkp,R.drawable.android11_bkp,R.string.a11_app_req_bkp)
                    val adbuilder = AlertDialog.Builder(activity)
                        .setTitle(R.string.information)
                        .setView(scrollView)
                    val adba: AlertDialog =
                        adbuilder.setPositiveButton(R.string.okString) { _, _ ->
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            intent.putExtra(
                                DocumentsContract.EXTRA_INITIAL_URI,
                                baresyUri
                            )
                            vysledokBackupDir_11.launch(intent)
                        }.create()
                    adba.setOnShowListener {
                        if (!activity.isFinishing) nastav_obrazok(adba, R.id.obr11bkp)

                    }
                    adba.show()
                }
            } else {
                if (!activity.isFinishing) withContext(Dispatchers.Main) {
                    // The folder is missing, so the create-document picker makes MCPEBaReSy at the
                    // root of primary storage. Both dialogs report back to vysledokBackupDir_11.
                    val scrollView =vytvor_obrazok(R.id.obr11crt,R.drawable.android11_crt,R.string.a11_app_req_crt)

                    val adbuilder = AlertDialog.Builder(activity)
                            .setTitle(R.string.information)
                            .setView(scrollView)
                    val adba: AlertDialog =
                        adbuilder.setPositiveButton(R.string.okString) { _, _ ->
                            val initialUri = DocumentsContract.buildDocumentUri(
                                EXTERNAL_STORAGE_PROVIDER_AUTHORITY, EXTERNAL_ROOT_ID
                            )
                            val intent: Intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                                    .apply {
                                        addCategory(Intent.CATEGORY_OPENABLE)
                                        type = DocumentsContract.Document.MIME_TYPE_DIR
                                        putExtra(Intent.EXTRA_TITLE, "MCPEBaReSy")
                                        putExtra(
                                            DocumentsContract.EXTRA_INITIAL_URI,
                                            initialUri
                                        )
                                    }
                            vysledokBackupDir_11.launch(intent)
                        }.create()
                    adba.setOnShowListener {
                        if (!activity.isFinishing) nastav_obrazok(adba, R.id.obr11crt)

                    }

                    adba.show()
                }
            }
        }
        return

    }

    /**
     * Finds or creates MCPEBaReSy directly under internalMemoryPath as a plain file directory.
     */
    suspend fun verifyExternalMemoryAccess_5_10() {
        // if It's Android 10 or older
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return

        val tmpAdr = UniFile(internalMemoryPath, FileType.FILE, true)


        var mcpebaresyAdr  = tmpAdr.findFolder("MCPEBaReSy")
        if (mcpebaresyAdr == null)
            // createDirectory runs only when the folder is not found; a null result from it leads
            // to accessNotAllowed, which quits.
            mcpebaresyAdr = tmpAdr.createDirectory("MCPEBaReSy")

        if (mcpebaresyAdr != null)
            activity.setMemPathsExtSDCardUsb(mcpebaresyAdr, Cloudy.EXTERNAL)
        else
            accessNotAllowed()

    }

    /**
     * Google ends the chain by sending "KONIEC".
     */
    suspend fun verifyGoogleAccess() {
        CoroutineScope(Dispatchers.IO).launch {
            kanal.send("KONIEC")

        }
    }

    suspend fun verifySDCardAccess() {
        // The 24-to-30 test comes before the API 29 test, so API 29 goes to verifySDCardAccess_7_9
        // with its picture dialog, and verifySDCardAccess_10_a_viac is reached only from API 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) verifySDCardAccess_5()
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) verifySDCardAccess_6()
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) verifySDCardAccess_7_9()       // .N je 24
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) verifySDCardAccess_10_a_viac()             // .Q je 29
        else logD("${Build.VERSION.SDK_INT} -> čo s tým")
    }

    /**
     * Reached from the dispatcher only on API 30 and up.
     */
    suspend fun verifySDCardAccess_10_a_viac() {
//        if it's Android 10 or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            verify_SD_USB_10_12(Cloudy.SDCARD)
    }

    suspend fun verifySDCardAccess_5() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M))
            // Below API 23 the SD card step is skipped and the chain moves to the USB key.
            CoroutineScope(Dispatchers.IO).launch {
                kanal.send(Cloudy.USBOTG.toString())
            }
    }

    suspend fun verifySDCardAccess_6() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
            // On API 23 the prompt comes with the SD card picture and the choose-root text.
            verify_SD_USB(Cloudy.SDCARD, true, R.drawable.android6_sdc, R.string.sdcardChooseRoot)
    }

    suspend fun verifySDCardAccess_7_9() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q))
            // API 24 to 28 prompt without a picture. API 29 reaches the branch below, which shows
            // a picture and its own text.
            verify_SD_USB(Cloudy.SDCARD)
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
            verify_SD_USB(
                Cloudy.SDCARD, true, R.drawable.android10_bkp_sd, R.string.sdcardChooseRoot10
            )
    }

    suspend fun verifyUSBAccess() {
        // The 24-to-28 test stops at API 29, so API 29 and up go to verifyUSBAccess_10_a_viac.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) verifyUSBAccess_5()
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) verifyUSBAccess_6()
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) verifyUSBAccess_7_9()       // .N je 24
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) verifyUSBAccess_10_a_viac()             // .Q je 29
        else logD("${Build.VERSION.SDK_INT} -> čo s tým")
    }


    /**
     * API 23 USB prompt with a picture and the USB choose-root text.
     */
    suspend fun verifyUSBAccess_6() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
            verify_SD_USB(
                    Cloudy.USBOTG, true, R.drawable.android11_bkp_usb, R.string.usbkeyChooseRoot
            )
    }

    suspend fun verifyUSBAccess_7_9() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R))
            verify_SD_USB(Cloudy.USBOTG)
    }

    fun createOpenDocumentTreeIntent(uuid: String): Intent {
        val uri = DocumentsContract.buildRootUri(EXTERNAL_STORAGE_PROVIDER_AUTHORITY, uuid)
        return Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .putExtra(EXTRA_INITIAL_URI, uri)
            .putExtra(EXTRA_SHOW_ADVANCED, true)
    }

    /**
     * Returns the first persisted grant that matches the target and is a tree URI rather than a
     * document URI, or null when there is none or the target is null.
     */
    fun mameUriOpravnenie(cielovyUri: Uri?): Uri? {
        var vratUri: Uri? = null
        if (cielovyUri != null) {
            val opravnenia =
                activity.contentResolver.persistedUriPermissions
            for (opravnenie in opravnenia) {
                val opravnenyUri=opravnenie.uri
                logD(opravnenyUri.toString())
                logD("Authority=${opravnenyUri.authority}")
                logD("Fragment=${opravnenyUri.fragment}")
                logD("hierarchical=${opravnenyUri.isHierarchical}")
                logD("opr lastPathSegment=${opravnenyUri.lastPathSegment}")
                logD("uri lastPathSegment=${cielovyUri.lastPathSegment}")
                logD(opravnenyUri.path)
                logD(opravnenyUri.pathSegments)
                // Both last segments are decoded and stripped of a trailing colon. A tree grant
                // for a volume root decodes to "1234-ABCD:" and becomes "1234-ABCD", the same as
                // the last segment of that volume's root URI; "primary:MCPEBaReSy" matches the
                // document URI built from MCPE_BARESY_ROOT_ID.
                val lastOpravneniePathSegment=Uri.decode(opravnenyUri.lastPathSegment).removeSuffix(":")

                val lastCielovyUriPathSegment=Uri.decode(cielovyUri.lastPathSegment).removeSuffix(":")

                if(lastOpravneniePathSegment == lastCielovyUriPathSegment) {
                    // Document URIs are skipped, so the returned value is always a tree grant that
                    // UniFile can browse.
                    if (!DocumentFile.isDocumentUri(
                            activity,
                            opravnenyUri
                        )
                    ) {
                        vratUri=opravnenyUri
                        break
                    }
                }

            }
        }
        return vratUri
    }

    /**
     * Converts dp to pixels and truncates: dip(10) at density 2.75 gives 27.
     */
    fun dip(i: Int): Int = (i * activity.getResources().getDisplayMetrics().density).toInt()

    /**
     * The dialog is built on Main, so this can be called from any thread. It cannot be dismissed
     * by cancelling; OK finishes the activity and exitProcess(0) ends the process, which stops the
     * storage chain with it.
     */
    fun accessNotAllowed(){
            CoroutineScope(Dispatchers.Main).launch {
                val adbuilder = AlertDialog.Builder(activity)
                        .setTitle(R.string.information)
                        .setMessage(R.string.accessNotAllowed)

                val adba: AlertDialog =
                        adbuilder.setPositiveButton(R.string.okString) { dialogObj, _ ->

                            activity.finish()
                            exitProcess(0)
                        }.setCancelable(false).create()

                adba.show()

            }

    }
}
