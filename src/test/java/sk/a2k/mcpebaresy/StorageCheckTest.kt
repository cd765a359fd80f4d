/*
 * Runs the whole start through AppUser on temporary folders, then checks the app's shared state
 * (memAccess, svety and svetyAdresa) as well as the screen. The scan happens during that start, so
 * every world and backup file is written before startAndGrant is called. There is one test each
 * for granted storages, a refused picker, name codes, and the backup scan's filtering.
 */
package sk.a2k.mcpebaresy

import android.graphics.Color
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sk.a2k.mcpebaresy.host.Host

/** The start and its storage check, and the reading of worlds and backups it rests on. */
@RunWith(RobolectricTestRunner::class)
class StorageCheckTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun grantedStoragesAreLoadedAndTheWorldsListed() {
        val storage = tmp.newFolder("storage")
        val sdcard = tmp.newFolder("sdcard")
        val worlds = File(storage, AppUser.WORLDS)
        AppUser.world(worlds, "w1", "§aGreen §lWorld", 1_700_000_000)
        AppUser.world(worlds, "w2", "Plain", 1_710_000_000)

        val activity = AppUser.startAndGrant(storage, sdcard)

        assertTrue(File(storage, "MCPEBaReSy").isDirectory && File(sdcard, "MCPEBaReSy").isDirectory)
        // APPLICATION is in the set alongside the two granted storages; USBOTG is missing because
        // no USB folder was given.
        assertEquals(setOf(Cloudy.APPLICATION, Cloudy.EXTERNAL, Cloudy.SDCARD), memAccess.filter { it.value.exists }.keys)
        assertEquals(setOf("w1", "w2"), activity.listAdapter.currentList.map { it.adresar }.toSet())
        assertTrue(activity.mMenu!!.findItem(R.id.sortSettings).isVisible && activity.mMenu!!.findItem(R.id.menu_backup_all).isEnabled)
        val w1 = svetyAdresa.getValue("w1")
        // meno keeps the raw § codes; displayMeno is the stripped, styled form checked in the next
        // test.
        assertEquals("§aGreen §lWorld", w1.meno)
        // LastPlayed is in seconds and is kept in milliseconds: 1_700_000_000 becomes
        // 1_700_000_000_000.
        assertEquals(1_700_000_000_000L, w1.newestTime)
        // a nested path is made folder in folder on the granted SD card
        runBlocking { memAccess.getValue(Cloudy.SDCARD).backupPathUniFile!!.createDirectoryRecursivelly("a/b") }
        assertTrue(File(sdcard, "MCPEBaReSy/a/b").isDirectory)
    }

    @Test
    fun refusedAppDataFolderEndsInAccessNotAllowed() {
        val activity = AppUser.start(tmp.newFolder("storage")).get()
        AppUser.until { AppUser.openDialog() != null }
        AppUser.answer(activity)
        AppUser.until { Host.cancelPicker(activity) != null }
        // After OK on the first dialog the picker is cancelled, and the app then shows the
        // access-not-allowed message.
        AppUser.until { AppUser.dialogText(AppUser.openDialog()) == activity.getString(R.string.accessNotAllowed) }
        assertFalse(memAccess.getValue(Cloudy.APPLICATION).exists)
    }

    @Test
    fun sectionCodesBecomeColourAndStyleSpans() {
        val storage = tmp.newFolder("storage")
        AppUser.world(File(storage, AppUser.WORLDS), "w1", "§aGreen §lBold§rX", 1)
        AppUser.world(File(storage, AppUser.WORLDS), "w2", "Ends§", 1)
        AppUser.startAndGrant(storage)
        val meno = svetyAdresa.getValue("w1").displayMeno
        // Trace: §a starts green at 0, "Green " runs to 6, §l starts bold there, "Bold" runs to
        // 10, and §r ends both styles, so X at 10 is plain. That gives green over 0 to 10 and bold
        // over 6 to 10.
        assertEquals("Green BoldX", meno.toString())
        val farby = meno.getSpans(0, meno.length, ForegroundColorSpan::class.java)
        val zelena = farby.single { it.foregroundColor == Color.rgb(85, 255, 85) }
        assertEquals(0 to 10, meno.getSpanStart(zelena) to meno.getSpanEnd(zelena))
        val tucne = meno.getSpans(0, meno.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals(6 to 10, meno.getSpanStart(tucne) to meno.getSpanEnd(tucne))
        // a marker with no code after it is dropped
        assertEquals("Ends", svetyAdresa.getValue("w2").displayMeno.toString())
    }

    @Test
    fun backupScanKeepsOnlyPairsOfTheirOwnFolderOncePerTime() {
        val storage = tmp.newFolder("storage")
        AppUser.world(File(storage, AppUser.WORLDS), "w1", "One", 1_700_000_000)
        val baresy = File(storage, "MCPEBaReSy")
        AppUser.backup(baresy, "w1", "One", 1_700_000_000_000, "20231114_221320_000")
        AppUser.backup(baresy, "w1", "One", 1_700_000_000_000, "20231114_221320_001")
        AppUser.backup(baresy, "w1", "One", 1_600_000_000_000, "20200913_122640_000", directory = "other")
        AppUser.backup(baresy, "w1", "One", 1_500_000_000_000, "20170714_024000_000")
        File(baresy, "w1/20170714_024000_000.zip").delete()
        AppUser.backup(baresy, "gone", "Gone", 1_400_000_000_000, "20140513_164640_000")

        AppUser.startAndGrant(storage)

        // Of w1's four pairs only the first is kept. The 001 pair repeats its time, the
        // directory=other pair names another folder, and the 024000 pair has lost its zip.
        val archiv = svetyAdresa.getValue("w1").zalohy.getValue(Cloudy.EXTERNAL)
        assertEquals(listOf(1_700_000_000_000L), archiv.backupy.map { it.newestTime })
        // The kept pair's time equals the world's newestTime, so it counts as a current backup.
        assertTrue(svetyAdresa.getValue("w1").existujeAktualnaZaloha(Cloudy.EXTERNAL))
        val gone = svetyAdresa.getValue("gone")
        assertFalse(gone.existuje)
        // A world known only from a backup takes its name from the pair's properties.
        assertEquals("Gone", gone.meno)
    }
}
