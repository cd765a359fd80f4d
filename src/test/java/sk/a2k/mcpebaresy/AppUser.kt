// Test-only: plays the user of the app under Robolectric: starts MainActivity on storage folders
// (through the host's stand-in, sk.a2k.mcpebaresy.host.Host), presses OK on each information
// dialog and grants the folder each picker opens at. Shared by the tests and AppStart.
package sk.a2k.mcpebaresy

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flowpowered.nbt.CompoundMap
import com.flowpowered.nbt.CompoundTag
import com.flowpowered.nbt.LongTag
import com.flowpowered.nbt.StringTag
import com.flowpowered.nbt.stream.NBTOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import sk.a2k.mcpebaresy.host.Host

object AppUser {
    /** The game's app-data folder under the primary storage. */
    const val APP_DATA = "Android/data/com.mojang.minecraftpe/files"
    const val WORLDS = "$APP_DATA/games/com.mojang/minecraftWorlds"

    /** Forgets what an earlier app start in this JVM left in the app's globals. */
    fun reset() {
        svety.clear(); svetyNazvy.clear(); svetyAdresa.clear(); svetyProperties.clear(); memAccess.clear()
    }

    /** Installs the storages and starts MainActivity; nothing is answered yet. */
    fun start(storage: File, sdcard: File? = null, usb: File? = null): ActivityController<MainActivity> {
        reset()
        Host.install(RuntimeEnvironment.getApplication(), storage, sdcard, usb)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Starts the app and answers every dialog and picker until the storage check has ended. */
    fun startAndGrant(storage: File, sdcard: File? = null, usb: File? = null): MainActivity {
        val activity = start(storage, sdcard, usb).get()
        until { answer(activity); activity.testovaniePamateDokoncene }
        idle()
        return activity
    }

    /** Presses OK on a showing dialog, or grants a started picker; false when there was neither. */
    fun answer(activity: MainActivity): Boolean {
        val dialog = openDialog()
        if (dialog is AlertDialog) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            return true
        }
        return Host.answerPicker(activity) != null
    }

    fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogText(dialog: Dialog?): String =
        dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    /** Runs the main looper while the app's background work goes on, until [done] holds. */
    fun until(seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A world folder with a little-endian level.dat holding LevelName and LastPlayed (seconds). */
    fun world(worlds: File, folder: String, name: String, lastPlayed: Long): File {
        val dir = File(worlds, folder).apply { mkdirs() }
        File(dir, "level.dat").writeBytes(levelDat(name, lastPlayed))
        File(dir, "db").mkdirs()
        File(dir, "db/CURRENT").writeText("MANIFEST-000001\n")
        return dir
    }

    fun levelDat(name: String, lastPlayed: Long): ByteArray {
        val map = CompoundMap()
        map.put(StringTag("LevelName", name))
        map.put(LongTag("LastPlayed", lastPlayed))
        val nbt = ByteArrayOutputStream()
        NBTOutputStream(nbt, false, ByteOrder.LITTLE_ENDIAN).use { it.writeTag(CompoundTag("", map)) }
        val header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(8).putInt(nbt.size()).array()
        return header + nbt.toByteArray()
    }

    /** A hand-made backup pair of [folder] in [backupDir] (the MCPEBaReSy folder of a storage). */
    fun backup(backupDir: File, folder: String, name: String, timeMs: Long, stamp: String, directory: String = folder): File {
        val dir = File(backupDir, folder).apply { mkdirs() }
        File(dir, "$stamp.zip").writeBytes(ByteArray(0))
        File(dir, "$stamp.properties").writeText(
            "world_name=$name\ndirectory=$directory\nlast_modified_miliseconds=$timeMs\nfromDevice=test\ncomment=\n"
        )
        return dir
    }
}
