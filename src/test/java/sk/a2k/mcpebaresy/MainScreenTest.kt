// The main screen and its banner; each test begins at the app's start (AppUser plays the user).
package sk.a2k.mcpebaresy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Properties
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A new temporary folder for each test, so the worlds and backups one test writes never reach
     * another.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var storage: File
    /**
     * These are getters, not initializers: storage is set only in setUp, and an initializer would
     * read the lateinit field at construction and throw.
     */
    private val worlds get() = File(storage, AppUser.WORLDS)
    /**
     * The backup folder the app scans at start, one per storage.
     */
    private val backups get() = File(storage, "MCPEBaReSy")

    @Before
    fun setUp() {
        storage = tmp.newFolder("storage")
        worlds.mkdirs()
        // the app's defaults; an earlier test in this JVM may have changed them
        sortWorldDate = true; sortAscDesc = false; sortDelFirst = false
    }

    /**
     * Every row in adapter order, each bound into a fresh holder, so rows off the screen are read
     * too.
     */
    private fun rows(a: MainActivity) = (0 until a.listAdapter.itemCount).map { AppStart.row(a, it) }
    /**
     * Takes the text before the first " |": for "Green | w1 | ..." that is "Green".
     */
    private fun names(a: MainActivity) = rows(a).map { it.substringBefore(" |") }

    private fun views(v: View?): List<View> =
        listOfNotNull(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun dialogTexts() = views(AppUser.openDialog()?.window?.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    private fun assertDetailStarted(a: MainActivity, nazov: String, pozicia: Int) {
        // nextStartedActivity takes the intent off the shadow's queue, so each start can be
        // checked only once.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(SvetDetail::class.java.name, intent.component?.className)
        assertEquals(nazov, intent.getCharSequenceExtra("nazov").toString())
        assertEquals(pozicia, intent.getIntExtra("pozicia", -1))
    }

    /** Row [i] as laid out on the screen, scrolled to (a frame passes first). */
    private fun rowView(i: Int): View {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the list scrolls
        // and the looper runs for a frame first; otherwise the !! fails.
        rcView!!.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return rcView!!.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The user swipes the list down; returns once the refresh has ended. */
    private fun swipeRefresh(a: MainActivity) {
        val srl = a.findViewById<SwipeRefreshLayout>(R.id.swprl)
        // The listener is private; reading mListener by reflection lets the test call what a swipe
        // gesture would call.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Set before onRefresh, as a real swipe would, so the wait below sees the spinner turn off
        // when the app ends the refresh.
        srl.isRefreshing = true
        (listener.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for both the spinner and the app's beziRefresh flag, so no part of the refresh is
        // still running when rows are read.
        AppUser.until { !srl.isRefreshing && !a.beziRefresh }
    }

    @Test
    fun worldListShowsEachWorldAndTapOpensItsDetail() {
        // LastPlayed is in seconds, and the backup below stores 1_600_000_000 × 1000 ms, so it
        // matches the world and the row shows EXTERNAL as current.
        val w1 = AppUser.world(worlds, "w1", "§aGreen", 1_600_000_000)
        val icon = ByteArrayOutputStream()
        // A 4×4 JPEG as the world's icon; the width check below tells this bitmap apart from any
        // other image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, icon)
        File(w1, "world_icon.jpeg").writeBytes(icon.toByteArray())
        AppUser.backup(backups, "w1", "§aGreen", 1_600_000_000_000, "20200913_122640_000")
        // A backup pair with no world folder still makes a row of its own.
        AppUser.backup(backups, "gone", "Gone", 1_500_000_000_000, "20170714_022640_000")
        val a = AppUser.startAndGrant(storage)
        val r = rows(a)
        assertEquals(2, r.size)
        // Row 0 is w1, the newer world, under the default date order set in setUp; the last-played
        // text in the middle is left unchecked.
        assertTrue(r[0], r[0].startsWith("Green | w1 | ") && r[0].endsWith("EXTERNAL:current SDCARD:absent USBOTG:absent"))
        // The missing world takes its name from the backup's properties and shows EXTERNAL as
        // older.
        assertEquals("Gone | gone | world does not exist | EXTERNAL:older SDCARD:absent USBOTG:absent", r[1])

        val name = rowView(0).findViewById<TextView>(R.id.svetNazov).text as Spanned
        // The §a code is removed from the text and becomes one colour span.
        assertEquals(Color.rgb(85, 255, 85), name.getSpans(0, name.length, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(4, (rowView(0).findViewById<ImageView>(R.id.iconWorld).drawable as BitmapDrawable).bitmap?.width)
        // absent storage: the crossed grey bitmap instead of the icon's selector
        assertTrue(rowView(0).findViewById<ImageView>(R.id.viewSDCardIcon).drawable is BitmapDrawable)
        assertEquals(Color.RED, rowView(1).findViewById<TextView>(R.id.lastWorldTime).currentTextColor)

        rowView(1).findViewById<View>(R.id.karticka).performClick()
        assertDetailStarted(a, "Gone", 1)
    }

    @Test
    fun sortSettingsAreReadAtStartSavedAndReorderTheList() {
        // The sort choice is read at start, so it is stored before the app starts.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nastavenia", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("sortWorldDate", false).putBoolean("sortAscDesc", true).commit()
        AppUser.world(worlds, "a", "Alpha", 1_600_000_000)
        AppUser.world(worlds, "b", "Beta", 1_700_000_000)
        AppUser.backup(backups, "z", "Zulu", 1_500_000_000_000, "20170714_022640_000")
        val a = AppUser.startAndGrant(storage)
        // newest first, the deleted world last
        assertEquals(listOf("Beta", "Alpha", "Zulu"), names(a))

        a.mMenu!!.performIdentifierAction(R.id.sortSettings, 0)
        val dialog = AppUser.openDialog() as AlertDialog
        // Picks the by-world order, ascending, and the deleted-first box; afterwards all three
        // saved keys are true.
        dialog.findViewById<RadioButton>(R.id.sortOrderWorld)!!.performClick()
        assertEquals("A to Z", dialog.findViewById<RadioButton>(R.id.sortOrderAsc)!!.text)
        dialog.findViewById<RadioButton>(R.id.sortOrderAsc)!!.performClick()
        dialog.findViewById<CheckBox>(R.id.sortOrderDeleteWorld)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The list is reordered after the click, not during it, so the test waits. Zulu leads only
        // because the deleted world now comes first.
        AppUser.until { names(a) == listOf("Zulu", "Alpha", "Beta") }
        assertEquals(listOf(true, true, true), listOf("sortWorldDate", "sortAscDesc", "sortDelFirst").map { prefs.all[it] })
        // a moved row opens its own world
        rowView(0).findViewById<View>(R.id.karticka).performClick()
        // Zulu is passed as position 0, its place after the reorder.
        assertDetailStarted(a, "Zulu", 0)
    }

    @Test
    fun refreshListsWorldsAndBackupsAddedSinceTheStart() {
        AppUser.world(worlds, "a", "Alpha", 1_600_000_000)
        val a = AppUser.startAndGrant(storage)
        // Added after the start, so only the refresh can find this world and its backup.
        AppUser.world(worlds, "b", "Beta", 1_700_000_000)
        AppUser.backup(backups, "b", "Beta", 1_700_000_000_000, "20231114_222000_000")
        swipeRefresh(a)
        AppUser.idle()
        val r = rows(a)
        assertTrue(r.toString(), r.size == 2 && r.any { it.startsWith("Beta | b | ") && it.contains("EXTERNAL:current") })
        assertEquals(View.VISIBLE, rcView!!.visibility)
    }

    @Test
    fun findSuggestsNameAndFolderAndPickingOneOpensDetail() {
        AppUser.world(worlds, "a1", "Alpha", 1_600_000_000)
        AppUser.world(worlds, "b1", "Beta", 1_700_000_000)
        val a = AppUser.startAndGrant(storage)
        val menu = a.mMenu!!
        val field = a.findViewById<AutoCompleteTextView>(R.id.search_textview)
        menu.performIdentifierAction(R.id.menu_findWorld, 0)
        assertEquals(View.VISIBLE, field.visibility)
        assertTrue(!menu.findItem(R.id.menu_findWorld).isVisible && menu.findItem(R.id.menu_cancel_find).isVisible)

        // "Be" matches Beta alone; a suggestion reads the name, then the folder in brackets.
        field.setText("Be")
        AppUser.idle()
        assertEquals(listOf("Beta (b1)"), (0 until field.adapter.count).map { field.adapter.getItem(it) })
        // the user taps the suggestion's row
        field.onItemClickListener.onItemClick(null, field.adapter.getView(0, null, field.parent as ViewGroup), 0, 0)
        // The detail gets the world's index in svety, not 0, the suggestion's place.
        assertDetailStarted(a, "Beta", svety.indexOfFirst { it.adresar == "b1" })

        menu.performIdentifierAction(R.id.menu_cancel_find, 0)
        assertEquals(View.GONE, field.visibility)
        assertTrue(menu.findItem(R.id.menu_findWorld).isVisible && !menu.findItem(R.id.menu_cancel_find).isVisible)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.reklamaCelaHlavna).visibility)
        // the field losing focus hides it and shows the banner again
        menu.performIdentifierAction(R.id.menu_findWorld, 0)
        assertEquals(View.GONE, a.findViewById<View>(R.id.reklamaCelaHlavna).visibility)
        field.clearFocus()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(field, a.findViewById<View>(R.id.reklamaCelaHlavna)).map { it.visibility })
    }

    @Test
    fun backUpAllZipsEachExistingWorldWithoutCurrentBackup() {
        val alpha = AppUser.world(worlds, "a", "Alpha", 1_600_000_000)
        AppUser.world(worlds, "b", "Beta", 1_700_000_000)
        AppUser.backup(backups, "b", "Beta", 1_700_000_000_000, "20231114_222000_000")
        AppUser.backup(backups, "d", "Delta", 1_500_000_000_000, "20170714_022640_000")
        val a = AppUser.startAndGrant(storage)
        a.mMenu!!.performIdentifierAction(R.id.menu_backup_all, 0)
        // The dialog lists storages by name; exactly one view must read EXTERNAL, and clicking it
        // backs up to that storage.
        views(AppUser.openDialog()!!.window!!.decorView).single { it is TextView && it.text == "EXTERNAL" }.performClick()
        // The backup runs in the background, and the Finished toast marks its end.
        AppUser.until { ShadowToast.getTextOfLatestToast() == "Finished" }

        val made = File(backups, "a").list()!!.sorted()
        // The pair is named by Alpha's last played time (1_600_000_000 s, i.e. 1_600_000_000_000
        // ms) formatted in the default time zone, not by the time the backup ran.
        val stamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(1_600_000_000_000)
        // Sorted, properties comes before zip, so made[0] is the properties file and made[1] the
        // zip.
        assertEquals(listOf("$stamp.properties", "$stamp.zip"), made)
        val inZip = ZipFile(File(backups, "a/" + made[1])).use { z -> z.entries().toList().map { it.name }.sorted() }
        // The zip holds every file of the world folder under its path relative to that folder,
        // here level.dat and db/CURRENT.
        assertEquals(alpha.walk().filter { it.isFile }.map { it.relativeTo(alpha).path }.sorted().toList(), inZip)
        val props = Properties().apply { File(backups, "a/" + made[0]).reader().use { load(it) } }
        assertEquals(listOf("Alpha", "a", "1600000000000"), listOf("world_name", "directory", "last_modified_miliseconds").map { props[it] })
        // Beta had a current backup, Delta no world: nothing new for them
        assertEquals(2, File(backups, "b").list()!!.size)
        assertEquals(2, File(backups, "d").list()!!.size)
        assertTrue(a.findViewById<SwipeRefreshLayout>(R.id.swprl).isEnabled)
        // Alpha's row turns current only once the list is rebuilt, so the test waits instead of
        // asserting at once.
        AppUser.until { AppStart.row(a, names(a).indexOf("Alpha")).contains("EXTERNAL:current") }
    }

    @Test
    fun aboutShowsTitleAndVersion() {
        AppUser.world(worlds, "a", "Alpha", 1_600_000_000)
        val a = AppUser.startAndGrant(storage)
        a.mMenu!!.performIdentifierAction(R.id.menu_about_app, 0)
        val t = dialogTexts()
        assertTrue(t.toString(), t.contains("About") && t.any { it.startsWith(a.getString(R.string.app_name) + " ") })
    }

    @Test
    fun emptyStorageShowsNoWorldDialogAfterTheCheckAndAfterARefresh() {
        // Started without answering, so the loop below can handle the dialogs one at a time.
        val a = AppUser.start(storage).get()
        // the user answers the check's dialogs and pickers, but not the one looked for
        AppUser.until { dialogTexts().contains("No world found") || (AppUser.answer(a) && false) }
        // The && false part never holds, so answering never ends the wait; only the no-world text
        // does, and that dialog is still open. By then the storage check must have ended.
        assertTrue(a.testovaniePamateDokoncene)
        (AppUser.openDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A refresh that again finds no world shows the same dialog again.
        swipeRefresh(a)
        AppUser.until { dialogTexts().contains("No world found") }
        assertEquals(View.GONE, a.findViewById<View>(R.id.reklamaCelaHlavna).visibility)
    }

    @Test
    fun bannerGoesUnderTheListAfterTheCheck() {
        AppUser.world(worlds, "a", "Alpha", 1_600_000_000)
        val a = AppUser.startAndGrant(storage)
        // The banner view is added under the list after the check, so this waits until
        // reklamaDole1 holds it as its first child.
        AppUser.until { a.findViewById<ViewGroup>(R.id.reklamaDole1).getChildAt(0) is AdManagerAdView }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.reklamaCelaHlavna).visibility)
    }
}
