// Test-only stand-in for the device's part: sets up, under Robolectric, what a phone gives the app
// (the external-storage documents provider over local folders, the storage volumes) and plays the
// user at the folder pickers. Compiled for tests only.
package sk.a2k.mcpebaresy.host

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.Settings
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder

object Host {
    const val AUTHORITY = ExternalStorageProvider.AUTHORITY
    /** The package that holds the provider on a device. */
    const val PROVIDER_PACKAGE = "com.android.externalstorage"

    const val PRIMARY_ROOT = "primary"
    const val PRIMARY_VOLUME_ID = "emulated;0"
    const val SDCARD_UUID = "1234-ABCD"
    const val SDCARD_VOLUME_ID = "public:179,1"
    const val USB_UUID = "5678-EF01"
    const val USB_VOLUME_ID = "public:8,1"

    const val PRIMARY_DESCRIPTION = "Internal shared storage"
    const val SDCARD_DESCRIPTION = "SD card"
    const val USB_DESCRIPTION = "USB drive"

    /** Read, write and persistable: what a picker grants with its answer. */
    const val GRANT_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION or
        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION

    /** The provider made by the last [install]. */
    lateinit var provider: ExternalStorageProvider
        private set

    /**
     * Installs the host's storage: the documents provider with one root per volume ("primary" over
     * [storage], [SDCARD_UUID] over [sdcard], [USB_UUID] over [usb]), registered with the content
     * resolver and with the package manager (so DocumentsContract.isDocumentUri holds), and the
     * matching storage volumes in StorageManager (primary first; the list is replaced). Also points
     * Environment.getExternalStorageDirectory at [storage]. Folders are created when missing.
     * Call it again (e.g. in each test) to start over; returns the provider.
     */
    fun install(context: Context, storage: File, sdcard: File? = null, usb: File? = null): ExternalStorageProvider {
        val app = context.applicationContext ?: context

        // the provider, as the platform declares it (DocumentsProvider.attachInfo checks each field)
        val appInfo = ApplicationInfo().apply {
            packageName = PROVIDER_PACKAGE
            flags = ApplicationInfo.FLAG_SYSTEM
            enabled = true
        }
        val info = ProviderInfo().apply {
            authority = AUTHORITY
            name = ExternalStorageProvider::class.java.name
            packageName = PROVIDER_PACKAGE
            applicationInfo = appInfo
            exported = true
            enabled = true
            grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS
            writePermission = Manifest.permission.MANAGE_DOCUMENTS
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = PROVIDER_PACKAGE
            applicationInfo = appInfo
        })
        pm.addOrUpdateProvider(info)
        val component = ComponentName(PROVIDER_PACKAGE, info.name)
        pm.clearIntentFilterForProvider(component)
        pm.addIntentFilterForProvider(component, IntentFilter(DocumentsContract.PROVIDER_INTERFACE))

        val p = Robolectric.buildContentProvider(ExternalStorageProvider::class.java).create(info).get()
        p.addRoot(PRIMARY_ROOT, storage, PRIMARY_DESCRIPTION)
        sdcard?.let { p.addRoot(SDCARD_UUID, it, SDCARD_DESCRIPTION) }
        usb?.let { p.addRoot(USB_UUID, it, USB_DESCRIPTION) }
        provider = p

        // the volumes
        val sm = shadowOf(app.getSystemService(Context.STORAGE_SERVICE) as StorageManager)
        sm.resetStorageVolumeList()
        sm.addStorageVolume(
            StorageVolumeBuilder(
                PRIMARY_VOLUME_ID, storage.absoluteFile, PRIMARY_DESCRIPTION,
                Process.myUserHandle(), Environment.MEDIA_MOUNTED
            ).setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).setFsUuid(null).build()
        )
        sdcard?.let {
            sm.addStorageVolume(
                StorageVolumeBuilder(
                    SDCARD_VOLUME_ID, it.absoluteFile, SDCARD_DESCRIPTION,
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED
                ).setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).setFsUuid(SDCARD_UUID).build()
            )
        }
        usb?.let {
            sm.addStorageVolume(
                StorageVolumeBuilder(
                    USB_VOLUME_ID, it.absoluteFile, USB_DESCRIPTION,
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED
                ).setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).setFsUuid(USB_UUID).build()
            )
        }
        // every device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60")
        ShadowEnvironment.setExternalStorageDirectory(storage.absoluteFile.toPath())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        return p
    }

    // ------------------------------------------------------------------ URIs

    /** content://com.android.externalstorage.documents/tree/<docId> */
    fun treeUri(docId: String): Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, docId)

    /** content://com.android.externalstorage.documents/document/<docId> */
    fun documentUri(docId: String): Uri = DocumentsContract.buildDocumentUri(AUTHORITY, docId)

    /** The document id a picker's EXTRA_INITIAL_URI points at: a root uri (.../root/<rootId>)
     *  gives "<rootId>:", a document or tree uri its document id; null when absent. */
    fun docIdOf(uri: Uri?): String? {
        if (uri == null || uri.authority != AUTHORITY) return null
        val segments = uri.pathSegments
        return when {
            segments.size >= 2 && segments[0] == "root" -> segments[1] + ":"
            segments.size >= 4 && segments[0] == "tree" && segments[2] == "document" -> segments[3]
            segments.size >= 2 && (segments[0] == "tree" || segments[0] == "document") -> segments[1]
            else -> null
        }
    }

    // ------------------------------------------------------------------ the user at a picker

    /**
     * What the user picks in the folder picker [picker] (the Intent the app launched), returned
     * as the picker's result Intent: data = the granted uri, flags = [GRANT_FLAGS].
     *
     * - ACTION_OPEN_DOCUMENT_TREE (also a volume's createOpenDocumentTreeIntent()): the tree uri of
     *   the folder EXTRA_INITIAL_URI names (a volume root uri gives the volume's root "<uuid>:"),
     *   or of [chosenDocId] when given (the user walked elsewhere); "primary:" without either.
     * - ACTION_CREATE_DOCUMENT with MIME_TYPE_DIR: the folder EXTRA_TITLE is created under the
     *   initial location (or under [chosenDocId]) unless it is there already, and its tree uri
     *   is granted. With [createdAsDocumentUri] the plain document uri is returned instead, as
     *   the platform's picker gives it for ACTION_CREATE_DOCUMENT.
     * - ACTION_CREATE_DOCUMENT with another type: a file named EXTRA_TITLE is created there
     *   (named as the provider names it) and its document uri granted.
     * - ACTION_OPEN_DOCUMENT: the document uri of [chosenDocId] (required).
     */
    fun pickerResult(picker: Intent, chosenDocId: String? = null, createdAsDocumentUri: Boolean = false): Intent {
        val initial = docIdOf(initialUri(picker))
        val uri: Uri = when (picker.action) {
            Intent.ACTION_OPEN_DOCUMENT_TREE -> treeUri(chosenDocId ?: initial ?: "$PRIMARY_ROOT:")
            Intent.ACTION_CREATE_DOCUMENT -> {
                val parent = chosenDocId ?: initial ?: "$PRIMARY_ROOT:"
                val title = picker.getStringExtra(Intent.EXTRA_TITLE) ?: "untitled"
                val mime = picker.type ?: "application/octet-stream"
                if (mime == DocumentsContract.Document.MIME_TYPE_DIR) {
                    val parentDir = provider.fileFor(parent)
                    val existing = File(parentDir, title)
                    val docId = if (existing.isDirectory) {
                        provider.docIdFor(existing)
                    } else {
                        provider.createDocument(parent, mime, title)
                    }
                    if (createdAsDocumentUri) documentUri(docId) else treeUri(docId)
                } else {
                    documentUri(provider.createDocument(parent, mime, title))
                }
            }
            Intent.ACTION_OPEN_DOCUMENT ->
                documentUri(chosenDocId ?: throw IllegalArgumentException("ACTION_OPEN_DOCUMENT needs chosenDocId"))
            else -> throw IllegalArgumentException("Not a folder picker: $picker")
        }
        return Intent().setData(uri).addFlags(GRANT_FLAGS)
    }

    /** The tree (or document) uri [pickerResult] would grant. */
    fun grantedUri(picker: Intent, chosenDocId: String? = null, createdAsDocumentUri: Boolean = false): Uri =
        pickerResult(picker, chosenDocId, createdAsDocumentUri).data!!

    private fun initialUri(picker: Intent): Uri? =
        @Suppress("DEPRECATION")
        (picker.getParcelableExtra<Uri>(DocumentsContract.EXTRA_INITIAL_URI))

    /**
     * Answers the next picker [activity] started for a result: the user picks as [pickerResult]
     * describes and the activity receives RESULT_OK with that answer at once. Returns the picker
     * Intent, or null when none was started (nothing is answered then).
     */
    fun answerPicker(activity: Activity, chosenDocId: String? = null, createdAsDocumentUri: Boolean = false): Intent? {
        val started = shadowOf(activity).nextStartedActivityForResult ?: return null
        val result = pickerResult(started.intent, chosenDocId, createdAsDocumentUri)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        return started.intent
    }

    /** The user backs out of the next picker [activity] started: RESULT_CANCELED, no data.
     *  Returns the picker Intent, or null when none was started. */
    fun cancelPicker(activity: Activity): Intent? {
        val started = shadowOf(activity).nextStartedActivityForResult ?: return null
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        return started.intent
    }

    /** A grant the app got in an earlier run: persists read and write on the tree of [docId]
     *  (e.g. "primary:MCPEBaReSy") and returns its tree uri. */
    fun persistGrant(context: Context, docId: String): Uri {
        val uri = treeUri(docId)
        context.contentResolver.takePersistableUriPermission(
            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        return uri
    }

    /** The local file behind a document id ("primary:MCPEBaReSy/x") or any uri of this provider. */
    fun fileOf(docId: String): File = provider.fileFor(docId, mustExist = false)

    fun fileOf(uri: Uri): File =
        fileOf(docIdOf(uri) ?: throw FileNotFoundException("Not a document of $AUTHORITY: $uri"))
}
