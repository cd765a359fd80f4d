/*
 * Builds a world and its backups on temporary folders, runs the app's start through AppUser, then
 * opens SvetDetail with the nazov and pozicia extras the list passes. The scan runs during that
 * start, so files written after open stay unknown to it. Each test drives the detail's dialogs
 * through press, pick and await. It then checks the files on disk together with the per-storage
 * maps keyed by Cloudy.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The detail screen of one world, started as the world list starts it. */
@RunWith(RobolectricTestRunner::class)
class SvetDetailTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Lazy, so newFolder runs inside a test after the rule has created its root; a plain
     * initializer would call it at construction, before that, and throw.
     */
    private val storage by lazy { tmp.newFolder("storage") }
    private val worlds by lazy { File(storage, AppUser.WORLDS) }
    private val baresy by lazy { File(storage, "MCPEBaReSy") }
    private lateinit var detail: SvetDetail
    private val ext = Cloudy.EXTERNAL

    private fun open(folder: String, sdcard: File? = null) {
        val main = AppUser.startAndGrant(storage, sdcard)
        val intent = Intent(main, SvetDetail::class.java).putExtra("nazov", folder)
            .putExtra("pozicia", svety.indexOfFirst { it.adresar == folder })
        detail = Robolectric.buildActivity(SvetDetail::class.java, intent).setup().get()
    }

    /** A backup pair of [world] whose zip holds the world's files. */
    private fun backup(world: File, name: String, lastPlayed: Long, stamp: String): File {
        // The world's seconds are stored as milliseconds, so the pair counts as current for a
        // world with that LastPlayed. The empty zip AppUser writes is then replaced by one holding
        // the world's files.
        AppUser.backup(baresy, world.name, name, lastPlayed * 1000, stamp)
        val zip = File(baresy, "${world.name}/$stamp.zip")
        // Entry names are paths relative to the world folder, the layout the restore tests expect
        // back.
        ZipOutputStream(zip.outputStream()).use { z ->
            world.walk().filter { it.isFile }.forEach { z.putNextEntry(ZipEntry(it.relativeTo(world).path)); z.write(it.readBytes()) }
        }
        return zip
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Idling after the click lets the app's response, such as the next dialog, appear before the
     * next step runs.
     */
    private fun press(button: Int) { dialog().getButton(button).performClick(); AppUser.idle() }
    /**
     * dialog() is read again for each item, so the second index clicks in whatever dialog the
     * first click opened: pick(b, a) picks backup b, then action a.
     */
    private fun pick(vararg items: Int) = items.forEach { dialog().listView.performItemClick(null, it, 0); AppUser.idle() }
    private fun await(message: Int) = AppUser.until { AppUser.dialogText(AppUser.openDialog()) == detail.getString(message) }
    /**
     * A null view gives the text "null", so a missing view fails an assertion instead of throwing
     * here.
     */
    private fun text(v: TextView?) = v?.text.toString()
    /**
     * The first EditText found depth-first, or null when the view holds none.
     */
    private fun edit(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    /** Opens the backup list, its [backup] and the action [akcia] (0 restore, 1 delete, 2 comment). */
    private fun menu(backup: Int, akcia: Int) {
        detail.tlacitkoZoznamZaloh.getValue(ext).performClick(); AppUser.idle(); pick(backup, akcia)
    }

    private fun restore(backup: Int, asClone: Boolean) {
        menu(backup, 0); press(BUTTON_POSITIVE)
        await(R.string.restoreCloneQuestion)
        // Declining the clone question leads to the restore-over question, whose OK replaces the
        // world in its own folder.
        if (asClone) press(BUTTON_POSITIVE) else { press(BUTTON_NEGATIVE); await(R.string.restoreOverQuestion); press(BUTTON_POSITIVE) }
    }

    /**
     * Read back through the app's own LevelDatReader; a missing file or tag fails at the !!.
     */
    private fun levelDat(dir: File) = LevelDatReader.getWorldTags(File(dir, "level.dat").path)!!.let {
        it["LevelName"]!!.value to it["LastPlayed"]!!.value
    }

    @Test
    fun detailShowsTheWorldAndACardPerStorage() {
        AppUser.world(worlds, "w1", "One", 1_700_000_000)
        AppUser.backup(baresy, "w1", "One", 1_700_000_000_000, "20231114_221320_000")
        open("w1", tmp.newFolder("sdcard"))
        assertEquals(listOf("One", "w1", "OK"), listOf(R.id.detailSvetNazov, R.id.detailSvetAdresar, R.id.detailBackupStatusValue)
            .map { text(detail.findViewById(it)) })
        assertTrue(text(detail.findViewById(R.id.lastWorldTime)).contains("2023"))
        // Cards exist only for EXTERNAL and the granted SD card, not for APPLICATION.
        assertEquals(setOf(Cloudy.EXTERNAL, Cloudy.SDCARD), detail.stavZalohText.keys)
        fun card(c: Cloudy) = listOf(text(detail.stavZalohText[c]), detail.tlacitkoZalohovat.getValue(c).isEnabled,
            detail.tlacitkoZoznamZaloh.getValue(c).isEnabled)
        // A current backup leaves nothing to back up, so that button is off; the empty SD card has
        // no list to open.
        assertEquals(listOf("OK", false, true), card(Cloudy.EXTERNAL))
        assertEquals(listOf("no backup", true, false), card(Cloudy.SDCARD))
        assertTrue(text(detail.zalohyCesta[Cloudy.SDCARD]).endsWith("MCPEBaReSy/w1"))
    }

    @Test
    fun backupZipsTheWorldsFilesWithItsProperties() {
        val w1 = AppUser.world(worlds, "w1", "One", 1_700_000_000)
        open("w1")
        detail.tlacitkoZalohovat.getValue(ext).performClick(); AppUser.idle()
        // The text typed in the dialog becomes the pair's comment in its properties.
        edit(dialog().window!!.decorView)!!.setText("before update")
        press(BUTTON_POSITIVE)
        AppUser.until { text(detail.priebehZalohText[ext]) == detail.getString(R.string.backupSuccessfull) }
        // The pair is named by the world's last played time, not by the time the backup ran.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(1_700_000_000_000)
        val zip = File(baresy, "w1/$stamp.zip")
        assertEquals(w1.walk().filter { it.isFile }.map { it.relativeTo(w1).path }.toSet(),
            ZipFile(zip).use { z -> z.entries().toList().map { it.name }.toSet() })
        val p = Properties().apply { File(baresy, "w1/$stamp.properties").reader().use { load(it) } }
        assertEquals(listOf("One", "w1", "1700000000000", "before update"),
            listOf("world_name", "directory", "last_modified_miliseconds", "comment").map { p.getProperty(it) })
        assertEquals("OK", text(detail.stavZalohText[ext]))
        // With a current backup now present, the card reads OK and its backup button turns off.
        assertFalse(detail.tlacitkoZalohovat.getValue(ext).isEnabled)
    }

    @Test
    fun failedBackupKeepsTheOldPairAndGivesTheButtonsBack() {
        val w1 = AppUser.world(worlds, "w1", "One", 1_700_000_000)
        open("w1")
        // a pair with the world's time comes after the scan, and one of the world's files can't be read
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(1_700_000_000_000)
        AppUser.backup(baresy, "w1", "One", 1_700_000_000_000, stamp)
        Files.createSymbolicLink(File(w1, "db/gone").toPath(), File(tmp.root, "nowhere").toPath())
        detail.tlacitkoZalohovat.getValue(ext).performClick(); AppUser.idle()
        press(BUTTON_POSITIVE)
        AppUser.until { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.finishMessage) }
        // Still just the old pair, and its properties keep the fromDevice=test line AppUser wrote,
        // so the failed run neither added files nor overwrote this one.
        assertEquals(setOf("$stamp.zip", "$stamp.properties"), File(baresy, "w1").list()!!.toSet())
        assertTrue(File(baresy, "w1/$stamp.properties").readText().contains("fromDevice=test"))
        assertTrue(detail.tlacitkoZalohovat.getValue(ext).isEnabled && detail.findViewById<Button>(R.id.deleteWorldId).isEnabled)
        assertEquals(View.GONE, detail.priebehZalohProgress.getValue(ext).visibility)
    }

    @Test
    fun backupListShowsTimesAndDeletesSeveral() {
        AppUser.world(worlds, "w1", "One", 1_700_000_000)
        val stamps = listOf("20200913_122640_000", "20170714_024000_000", "20140513_164640_000")
        // Times of 1_600_000_000_000, 1_500_000_000_000 and 1_400_000_000_000 ms, newest first, in
        // the order the list is checked below.
        stamps.forEachIndexed { i, s -> AppUser.backup(baresy, "w1", "One", 1_600_000_000_000 - i * 100_000_000_000, s) }
        // The file already has an empty comment line; Properties.load keeps the later line, so
        // this pair's comment is old.
        File(baresy, "w1/${stamps[1]}.properties").appendText("comment=old\n")
        open("w1")
        fun casy(): List<String> {
            detail.tlacitkoZoznamZaloh.getValue(ext).performClick(); AppUser.idle()
            return dialog().listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
        }
        val casy = casy()
        assertEquals(listOf("9/13/20", "7/14/17", "5/13/14"), casy.map { it.substringBefore(",") })
        // Each entry names the device from fromDevice and ends with the comment when there is one.
        assertTrue(casy.all { it.contains(" from test") } && casy[1].endsWith(" - old"))
        // After the neutral button, items 0 and 2 (the newest and the oldest) are picked, and two
        // OKs confirm the delete.
        press(BUTTON_NEUTRAL); pick(0, 2); press(BUTTON_POSITIVE); press(BUTTON_POSITIVE)
        AppUser.until { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.deletedTxt) }
        assertEquals(setOf("${stamps[1]}.zip", "${stamps[1]}.properties"), File(baresy, "w1").list()!!.toSet())
        assertEquals(listOf(casy[1]), casy())
    }

    @Test
    fun restoreOverTheWorldOrAsAClone() {
        val w1 = AppUser.world(worlds, "w1", "One", 1_700_000_000)
        backup(w1, "One", 1_700_000_000, "20231114_221320_000")
        open("w1")
        // Changed after open, so the restore must bring back both the old level.dat and the old
        // set of files.
        File(w1, "level.dat").writeBytes(AppUser.levelDat("Changed", 1_800_000_000))
        File(w1, "new.txt").writeText("new")
        restore(0, asClone = false)
        // new.txt is not in the zip, so restoring over the world removes it rather than merging.
        AppUser.until { text(detail.priebehZalohText[ext]) == detail.getString(R.string.finishMessage) && !File(w1, "new.txt").exists() }
        assertEquals("One" to 1_700_000_000L, levelDat(w1))
        // The card turns OK again because the restored LastPlayed matches the backup's time.
        AppUser.until { text(detail.stavZalohText[ext]) == "OK" }

        restore(0, asClone = true)
        // The clone goes into a new folder, so the list grows to two entries.
        AppUser.until { aca.listAdapter.currentList.size == 2 }
        val clone = worlds.listFiles()!!.single { it.name != "w1" }
        // The clone's name gets " clone" appended, while LastPlayed stays the backup's.
        assertEquals("One clone" to 1_700_000_000L, levelDat(clone))
        assertTrue(File(clone, "db/CURRENT").isFile)
        assertEquals(clone.name, svety.single { it.meno == "One clone" }.adresar)
    }

    @Test
    fun worldKnownOnlyFromBackupsRestoresIntoTheWorldsFolder() {
        // Made in another folder only to produce a zip; the worlds folder itself stays empty.
        val gone = AppUser.world(tmp.newFolder("elsewhere"), "gone", "Gone", 1_300_000_000)
        val zip = backup(gone, "Gone", 1_300_000_000, "20110317_123000_000")
        worlds.mkdirs()
        open("gone")
        assertEquals(detail.getString(R.string.worldNotExists), text(detail.findViewById(R.id.lastWorldTime)))
        // With no world present, one OK restores at once, without the clone question.
        menu(0, 0); press(BUTTON_POSITIVE)
        AppUser.until { text(detail.stavZalohText[ext]) == "OK" }
        assertEquals("Gone" to 1_300_000_000L, levelDat(File(worlds, "gone")))
        // the restored world is the one in the worlds folder: deleting it leaves its backups
        detail.findViewById<Button>(R.id.deleteWorldId).performClick(); AppUser.idle(); press(BUTTON_POSITIVE)
        AppUser.until { text(detail.findViewById(R.id.lastWorldTime)) == detail.getString(R.string.worldNotExists) }
        assertTrue(zip.isFile && !File(worlds, "gone").exists())
    }

    @Test
    fun corruptBackupShowsItsError() {
        AppUser.backup(baresy, "gone", "Gone", 1_300_000_000_000, "20110317_123000_000")
        // The pair's zip file holds plain text, so opening it as a zip fails.
        File(baresy, "gone/20110317_123000_000.zip").writeText("not a zip")
        worlds.mkdirs()
        open("gone")
        menu(0, 0); press(BUTTON_POSITIVE)
        // The shown error is the general error message followed by the zip-corrupted one.
        AppUser.until { text(detail.priebehZalohText[ext]).startsWith(detail.getString(R.string.svetUnexpectedError)) }
        assertTrue(text(detail.priebehZalohText[ext]).endsWith(detail.getString(R.string.errorZipCorrupted)))
    }

    @Test
    fun deleteBackupRemovesBothFiles() {
        AppUser.world(worlds, "w1", "One", 1_700_000_000)
        AppUser.backup(baresy, "w1", "One", 1_700_000_000_000, "20231114_221320_000")
        open("w1")
        menu(0, 1); press(BUTTON_POSITIVE)
        AppUser.until { File(baresy, "w1").list()!!.isEmpty() }
        AppUser.until { text(detail.stavZalohText[ext]) == "no backup" }
        // With no backup left, the backup button turns on and the list button off.
        assertTrue(detail.tlacitkoZalohovat.getValue(ext).isEnabled && !detail.tlacitkoZoznamZaloh.getValue(ext).isEnabled)
    }

    @Test
    fun editedCommentIsWrittenIntoTheProperties() {
        AppUser.world(worlds, "w1", "One", 1_700_000_000)
        AppUser.backup(baresy, "w1", "One", 1_700_000_000_000, "20231114_221320_000")
        val props = File(baresy, "w1/20231114_221320_000.properties")
        // A 300-character comment, read as the pair's comment because Properties.load keeps the
        // later line.
        props.appendText("comment=" + "long ".repeat(60) + "\n")
        open("w1")
        menu(0, 2)
        edit(dialog().window!!.decorView)!!.setText("short")
        press(BUTTON_POSITIVE)
        AppUser.until { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.commentChangedMessage) }
        val p = Properties().apply { props.reader().use { load(it) } }
        // Exactly these five keys: the new comment replaces the long one, and every other value is
        // unchanged.
        assertEquals(mapOf("world_name" to "One", "directory" to "w1", "last_modified_miliseconds" to "1700000000000",
            "fromDevice" to "test", "comment" to "short"), p.toMap())
    }

    @Test
    fun deleteWorldKeepsItWhileBackupsRemainElseLeavesTheList() {
        val w1 = AppUser.world(worlds, "w1", "One", 1_700_000_000)
        val w2 = AppUser.world(worlds, "w2", "Two", 1_600_000_000)
        AppUser.backup(baresy, "w1", "One", 1_700_000_000_000, "20231114_221320_000")
        open("w1")
        fun delete() { detail.findViewById<Button>(R.id.deleteWorldId).performClick(); AppUser.idle(); press(BUTTON_POSITIVE) }
        delete()
        AppUser.until { text(detail.findViewById(R.id.lastWorldTime)) == detail.getString(R.string.worldNotExists) }
        // w1 still has a backup, so the screen stays open, shows the world as gone and disables
        // the delete button.
        assertFalse(w1.exists() || detail.isFinishing || detail.findViewById<Button>(R.id.deleteWorldId).isEnabled)
        assertEquals(detail.getString(R.string.backupOlder), text(detail.stavZalohText[ext]))

        val index = svety.indexOfFirst { it.adresar == "w2" }
        // Opened by pozicia alone, without nazov. w2 has no backup, so deleting it finishes the
        // screen and drops it from svety.
        detail = Robolectric.buildActivity(SvetDetail::class.java, Intent().putExtra("pozicia", index)).setup().get()
        delete()
        AppUser.until { detail.isFinishing }
        assertFalse(w2.exists() || svety.any { it.adresar == "w2" })
    }
}
