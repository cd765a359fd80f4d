/*
 * Holds the process-wide world state (svety, names, address map, per-storage properties and access
 * records, sort flags, preferences) together with debug logging, toast helpers and the main
 * activity that fills it. onCreate loads the sort preferences, sets up the globals and views,
 * starts MemTest on an IO coroutine and puts the first step, APPLICATION, into kanal. Each storage
 * MemTest grants is recorded in memAccess by setMemPathsApp or setMemPathsExtSDCardUsb, which then
 * load its worlds and send the next step. refreshRecycler copies svety and svetyNazvy into the
 * list and search adapters on the main thread. Swipe refresh, backup-all and the dialogs all read
 * the same shared globals.
 */
package sk.a2k.mcpebaresy

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.customTitle
import org.jetbrains.anko.customView
import org.jetbrains.anko.setContentView

/**
 * Lets top-level helpers such as logD reach the activity; it is set first thing in onCreate, and
 * being lateinit, any read before that throws.
 */
@SuppressLint("StaticFieldLeak")
lateinit var aca: MainActivity

/**
 * True only when the build type equals "debug", ignoring case; compareTo with ignoreCase returns 0
 * on a match.
 */
val dbgP = BuildConfig.BUILD_TYPE.compareTo("debug", true) == 0
val svety = ArrayList<Svet>()
val mutex = Mutex()
/**
 * Single permit, taken by onCreate with tryAcquire, so povolReklamu waits until the permit is
 * released again.
 */
val reklamaSemaphore = Semaphore(1)
/**
 * Snapshotted into adapterNazvy by refreshRecycler for the search field's suggestions.
 */
val svetyNazvy = ArrayList<String>()
val svetyAdresa = HashMap<String, Svet>()
val svetyProperties = EnumMap<Cloudy, OneTargetProperties>(Cloudy::class.java)
/**
 * onCreate puts a default record (exists false, no folders) under every Cloudy key that is still
 * missing, so later lookups find an entry per storage.
 */
val memAccess = EnumMap<Cloudy, MemAccess>(Cloudy::class.java)


    @SuppressLint("StaticFieldLeak")
    var rcView: androidx.recyclerview.widget.RecyclerView? = null

    var aktualna_pozicia = 0
    var initComplete = false
    var reklamaObject: Reklama? = null

    /**
     * These defaults apply only when the key is absent from nastavenia; onCreate overwrites them
     * with the stored values.
     */
    var sortAscDesc:  Boolean = false
    var sortDelFirst: Boolean = false
    var sortWorldDate:Boolean = true

    var orientPortr = false


    lateinit var nastavenia: SharedPreferences
var deviceName= ""

lateinit var adapterNazvy: ArrayAdapter<String>

lateinit var contRes: ContentResolver

/**
 * Set in onCreate to the absolute path of the external storage root.
 */
lateinit var internalMemoryPath: String

/**
 * Writes only in debug builds, tagged with the package name, prefixing the caller's file, class,
 * method and line; vypisCas adds a millisecond timestamp.
 */
fun logD(sprava:Any?, vypisCas:Boolean = false) {
    if (dbgP) {
        // first stack frame after the logD frames is the caller
        var indexVolajuceho = 0
        var najdeny = false
        // Skips frames until the first method whose name starts with "logD", then takes the first
        // frame after that run. Example: trace [getThreadStackTrace, getStackTrace, logD,
        // logD$default, caller] gives index 4. If no such frame is found, index 0 is used.
        for (i in Thread.currentThread().stackTrace.indices) {
            if (Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) najdeny = true
            if (najdeny && !Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) {
                indexVolajuceho = i
                break
            }
        }
        if (!vypisCas) {
            Log.println(
                Log.DEBUG,
                aca.packageName,
                " - " +
                        Thread.currentThread().stackTrace[indexVolajuceho].fileName +
                        ":" +
                        Thread.currentThread().stackTrace[indexVolajuceho].className +
                        "(" +
                        Thread.currentThread().stackTrace[indexVolajuceho].methodName +
                        "), " +
                        Thread.currentThread().stackTrace[indexVolajuceho].lineNumber +
                        " = " +
                        spravaToString(sprava)
            )
        } else {
            // A new formatter per call, in the default locale, with millisecond precision.
            val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS")
            val aktualnyCas = sdf.format(Date())
            Log.println(
                Log.DEBUG,
                aca.packageName,
                " - " +
                        Thread.currentThread().stackTrace[indexVolajuceho].fileName +
                        ":" +
                        Thread.currentThread().stackTrace[indexVolajuceho].className +
                        "(" +
                        Thread.currentThread().stackTrace[indexVolajuceho].methodName +
                        "), " +
                        Thread.currentThread().stackTrace[indexVolajuceho].lineNumber +
                        " (" + aktualnyCas + ")" +
                        " = " +
                        spravaToString(sprava)
            )
        }
    }
}

/**
 * Like logD but tagged with the app name, and followed by every frame of the current trace; a null
 * message logs nothing at all.
 */
fun logDFullStack(sprava:Any?) {
        if (dbgP) {
            if (sprava != null) {
                // first stack frame after the logD frames is the caller
                var indexVolajuceho = 0
                var najdeny = false
                for (i in Thread.currentThread().stackTrace.indices) {
                    // logDFullStack itself starts with "logD", so its own frame is skipped as
                    // well.
                    if (Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) najdeny = true
                    if (najdeny && !Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) {
                        indexVolajuceho = i
                        break
                    }
                }
                Log.println(
                    Log.DEBUG,
                    aca.getString(R.string.app_name),
                    " - FULL STACK - " +
                            Thread.currentThread().stackTrace[indexVolajuceho].fileName +
                            ":" +
                            Thread.currentThread().stackTrace[indexVolajuceho].className +
                            "(" +
                            Thread.currentThread().stackTrace[indexVolajuceho].methodName +
                            "), " +
                            Thread.currentThread().stackTrace[indexVolajuceho].lineNumber +
                            " = " +
                            spravaToString(sprava)
                )
                // Dumps the whole trace, including the thread and logging frames above the caller.
                for (t in Thread.currentThread().stackTrace.toList()) {
                    Log.println(Log.DEBUG, aca.getString(R.string.app_name), t.toString())
                }
            }
        }
}

/**
 * Each toast helper shows the toast and also returns it.
 */
fun Context.toast(message: CharSequence) =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
        show()
    }

/**
 * null gives " null" with a leading space; arrays and lists give one element per line, each ending
 * in a newline, e.g. listOf(1, 2) gives "1\n2\n" and an empty list gives ""; anything else gives
 * its toString.
 */
fun spravaToString(sprava:Any?):String {
    var odpoved = ""
    when (sprava) {
        null -> odpoved = "$odpoved null"
        is Array<*> -> for (i in sprava) odpoved = "$odpoved$i\n"
        is List<*> -> for (i in sprava) odpoved = "$odpoved$i\n"
        else -> odpoved = "$odpoved$sprava"
    }
    return odpoved
}

fun Context.longToast(message: CharSequence) =
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply {
        show()
    }

fun Context.longToast(messageResource: Int) =
        Toast.makeText(this, messageResource, Toast.LENGTH_LONG).apply {
            show()
        }

fun Context.toast(messageResource: Int) =
        Toast.makeText(this, messageResource, Toast.LENGTH_SHORT).apply {
            show()
        }

/**
 * On the JVM, the extension Context.toast(CharSequence) and this function would both be static
 * toast(Context, CharSequence) in the same class; the distinct name avoids that clash.
 */
@JvmName("toastFor")
fun toast(context: Context, message: CharSequence) = context.toast(message)

@JvmName("longToastFor")
fun longToast(context: Context, message: CharSequence) = context.longToast(message)

/**
 * Shares its JVM name with the CharSequence overload above, which is allowed since the parameter
 * types differ.
 */
@JvmName("longToastFor")
fun longToast(context: Context, messageResource: Int) = context.longToast(messageResource)

/**
 * The main screen: the world list with its menu. The storage check (MemTest) runs on kanal from
 * onCreate, and each storage it grants is loaded into the list.
 */
class MainActivity : AppCompatActivity() {
    // Every use goes through a safe call, so changes made before the menu is assigned have no
    // effect.
    var mMenu: Menu? = null
    val listAdapter = SvetListAdapter()
    // Buffered: setMemPaths* send the next step from inside MemTest's receive loop.
    val kanal = Channel<String>(Channel.UNLIMITED)
    val naplnanieSvetov = NaplnanieSvetov()
    lateinit var memTest: MemTest
    // True while refreshComplete is running.
    var beziRefresh = false
    // True between onResume and onPause.
    var viditelna = false
    // Changed from outside only through setTestovaniePamateDokoncene, which also updates the menu.
    var testovaniePamateDokoncene = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything that may log, because logD reads aca.
        aca = this
        nastavenia = getSharedPreferences("nastavenia", Context.MODE_PRIVATE)
        // The current values serve as defaults, so a missing key keeps the defaults declared
        // above.
        sortWorldDate = nastavenia.getBoolean("sortWorldDate", sortWorldDate)
        sortAscDesc = nastavenia.getBoolean("sortAscDesc", sortAscDesc)
        sortDelFirst = nastavenia.getBoolean("sortDelFirst", sortDelFirst)
        contRes = contentResolver
        @Suppress("DEPRECATION")
        internalMemoryPath = Environment.getExternalStorageDirectory().absolutePath
        deviceName = Build.MANUFACTURER + " " + Build.MODEL
        adapterNazvy = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        // memAccess is global and outlives a recreated activity, so only missing keys are filled
        // and records already granted are kept.
        for (cloudy in Cloudy.values()) if (!memAccess.containsKey(cloudy)) memAccess[cloudy] = MemAccess()

        MainActivityUI(this).setContentView(this)
        rcView = findViewById(R.id.svetRecyclerView)
        findViewById<AutoCompleteTextView>(R.id.search_textview).setAdapter(adapterNazvy)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swprl)
        swipeRefreshLayout.setOnRefreshListener {
            // The refresh work runs on IO, not on the UI thread.
            CoroutineScope(Dispatchers.IO).launch { refreshOnCreate(this@MainActivity, swipeRefreshLayout) }
        }

        // Reklama releases the permit once its setup is done; povolReklamu waits for that.
        reklamaSemaphore.tryAcquire()
        reklamaObject = Reklama(this)

        // The result launchers must be registered before STARTED.
        memTest = MemTest(kanal, this)
        // MemTest's receive loop reads its steps from kanal.
        CoroutineScope(Dispatchers.IO).launch { memTest.testovaniePamate() }
        // With an unlimited buffer this send never suspends, and the message waits in kanal
        // whichever of the two coroutines runs first.
        CoroutineScope(Dispatchers.IO).launch { kanal.send(Cloudy.APPLICATION.toString()) }
    }

    override fun onResume() {
        super.onResume()
        viditelna = true
        // The detail screen changes svety; the list shows those changes on return.
        if (testovaniePamateDokoncene) CoroutineScope(Dispatchers.IO).launch { refreshRecycler() }
    }

    override fun onPause() {
        // Cleared before super.onPause so no code sees the activity as visible after this point.
        viditelna = false
        super.onPause()
    }

    // Sort and backup-all menu items are hidden and disabled until the storage check is done; the
    // menu is changed on the UI thread.
    fun setTestovaniePamateDokoncene(dokoncene: Boolean) {
        testovaniePamateDokoncene = dokoncene
        runOnUiThread {
            for (id in listOf(R.id.sortSettings, R.id.menu_backup_all)) {
                mMenu?.findItem(id)?.isEnabled = dokoncene
                mMenu?.findItem(id)?.isVisible = dokoncene
            }
        }
    }

    /**
     * The granted app-data folder holds the worlds under games/com.mojang/minecraftWorlds.
     */
    suspend fun setMemPathsApp(appData: UniFile, naplnSvety: Boolean) {
        // Null if any of the three folders is missing; the record still marks the storage as
        // existing.
        val svetyFolder = appData.findFolder("games")?.findFolder("com.mojang")?.findFolder("minecraftWorlds")
        // No backup folder is set here, so backupAll never offers the app storage.
        memAccess[Cloudy.APPLICATION] = MemAccess(true, appData.path, svetyFolder, null, "", true)
        // With naplnSvety false the record is stored, but no worlds are loaded.
        if (naplnSvety) naplnanieSvetov.naplnSvetyLocal(Cloudy.APPLICATION)
        refreshAfterSetMemPathsApp(this)
        sendExternal(this)
    }

    /**
     * Records the backup folder of one storage, loads its backups and sends the next step.
     */
    suspend fun setMemPathsExtSDCardUsb(backupDir: UniFile, cloudy: Cloudy) {
        // The same folder serves as both the world path and the backup path for this storage.
        memAccess[cloudy] = MemAccess(true, backupDir.path, backupDir, backupDir, "", true)
        // Created only the first time, so properties survive later calls for the same storage.
        if (!svetyProperties.containsKey(cloudy)) svetyProperties[cloudy] = OneTargetProperties()
        naplnanieSvetov.naplnSvetyLocal(cloudy)
        refreshAfterExtSDCardUsb(this)
        // Fixed order of steps: EXTERNAL is followed by SDCARD, SDCARD by USBOTG, and anything
        // else by GOOGLE, e.g. USBOTG sends GOOGLE.
        val akoDalej = when (cloudy) {
            Cloudy.EXTERNAL -> Cloudy.SDCARD
            Cloudy.SDCARD -> Cloudy.USBOTG
            else -> Cloudy.GOOGLE
        }
        sendAkoDalej(this, akoDalej.toString())
    }

    /**
     * The adapter is given copies, so a later change of svety shows as a difference. Every row is
     * bound again after it, since a row only moved keeps the position (svetPozicia) a tap opens.
     */
    suspend fun refreshRecycler() {
        // Copies are taken on the calling coroutine before switching to Main, so the adapters
        // never hold the shared lists themselves.
        val kopia = ArrayList<Svet>()
        copySvety(kopia)
        val nazvy = ArrayList(svetyNazvy)
        withContext(Dispatchers.Main) {
            // The callback runs once the diff is committed and rebinds every row, including rows
            // that were only moved.
            listAdapter.submitList(kopia) { listAdapter.notifyItemRangeChanged(0, kopia.size) }
            // Replaced wholesale, so the suggestions match svetyNazvy at the moment of the
            // snapshot.
            adapterNazvy.clear()
            adapterNazvy.addAll(nazvy)
        }
    }

    /**
     * Swipe down: reloads the worlds and the backups of every storage that is reachable.
     */
    suspend fun refreshComplete(srl: SwipeRefreshLayout) {
        beziRefresh = true
        withContext(Dispatchers.Main) { clearRecyclerVisibility() }
        naplnanieSvetov.naplnSvetyLocal(Cloudy.APPLICATION)
        // Only storages whose record has exists set are reloaded; GOOGLE is not in this list.
        for (cloudy in listOf(Cloudy.EXTERNAL, Cloudy.SDCARD, Cloudy.USBOTG))
            if (memAccess[cloudy]?.exists == true) naplnanieSvetov.naplnSvetyLocal(cloudy)
        withContext(Dispatchers.Main) { finishRefresh(srl, this@MainActivity) }
        beziRefresh = false
    }

    fun noWorldfound() {
        runOnUiThread {
            // Checked on the UI thread; no dialog is shown while the activity is finishing.
            if (svety.isEmpty() && !isFinishing)
                alert(Appcompat, NoWorldfoundAlert(this, LinkMovementMethod.getInstance())).show()
        }
    }

    /**
     * The banner goes in, and is shown under a non-empty list, once Reklama has finished its setup;
     * without a network that never happens.
     */
    fun povolReklamu() {
        // acquire suspends the Main coroutine without blocking the thread; release in finally lets
        // later calls through even if adding the banner throws.
        CoroutineScope(Dispatchers.Main).launch {
            reklamaSemaphore.acquire()
            try {
                pridajReklamuDole()
                if (svety.size > 0) findViewById<View>(R.id.reklamaCelaHlavna).visibility = View.VISIBLE
            } finally {
                reklamaSemaphore.release()
            }
        }
    }

    // Puts the shared title layout on any dialog builder.
    fun dialogCustomTitle(title: Int, builder: AlertBuilder<*>) {
        builder.customTitle(DialogTitleLayout(title, this))
    }

    // Opens the search field with the keyboard, swaps the find and cancel menu items and hides the
    // banner; returning true marks the menu item as handled.
    fun findWorld(item: MenuItem): Boolean {
        val hladaj = findViewById<AutoCompleteTextView>(R.id.search_textview)
        hladaj.visibility = View.VISIBLE
        hladaj.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(hladaj, 0)
        item.isVisible = false
        mMenu?.findItem(R.id.menu_cancel_find)?.isVisible = true
        findViewById<View>(R.id.reklamaCelaHlavna).visibility = View.GONE
        return true
    }

    // Clears and hides the search field, restores the find item, and shows the banner again only
    // when the list has worlds.
    fun cancelFindWorld(item: MenuItem): Boolean {
        val hladaj = findViewById<AutoCompleteTextView>(R.id.search_textview)
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(hladaj.windowToken, 0)
        hladaj.setText("")
        hladaj.visibility = View.GONE
        item.isVisible = false
        mMenu?.findItem(R.id.menu_findWorld)?.isVisible = true
        if (svety.size > 0) findViewById<View>(R.id.reklamaCelaHlavna).visibility = View.VISIBLE
        return true
    }

    fun sortSettings(): Boolean {
        // Empty holders that SortSettingsLayout fills with its views; the OK handler reads the
        // chosen values from them.
        val rgWT = Ref.ObjectRef<RadioGroup>()
        val soA = Ref.ObjectRef<RadioButton>()
        val soD = Ref.ObjectRef<RadioButton>()
        val rgAD = Ref.ObjectRef<RadioGroup>()
        val cb = Ref.ObjectRef<CheckBox>()
        alert(Appcompat) {
            dialogCustomTitle(R.string.sortOption, this)
            customView(SortSettingsLayout(this@MainActivity, rgWT, soA, soD, rgAD, cb))
            positiveButton(android.R.string.ok, SortSettingsSaveHandler(rgWT, rgAD, cb, this@MainActivity))
            negativeButton(android.R.string.cancel, SortSettingsLogHandler)
        }.show()
        return true
    }

    /**
     * Offers the storages that have a backup folder; BackupListBuilder starts zalohujVsetko.
     */
    fun backupAll(): Boolean {
        // Set only after show, so the builder's views can dismiss the dialog once it exists.
        val dialog = Ref.ObjectRef<DialogInterface?>()
        // Keys of storages with a backup folder; placeholder records and the app storage have
        // none.
        val clouds = memAccess.filter { it.value.backupPathUniFile != null }.keys
        dialog.element = alert(Appcompat) {
            dialogCustomTitle(R.string.backupAllOption, this)
            customView(BackupListBuilder(clouds, dialog, this@MainActivity))
            onCancelled(BackupDismiss)
        }.show()
        return true
    }

    /**
     * Backs up every existing world that has no current backup on this storage.
     */
    fun zalohujVsetko(cloudy: Cloudy) {
        val progAll = findViewById<ProgressBar>(R.id.detailProgress01)
        val detProg = findViewById<ProgressBar>(R.id.detailProgressD)
        val detText = findViewById<TextView>(R.id.detailTextD)
        val bakText = findViewById<TextView>(R.id.detailText02)
        val srl = findViewById<SwipeRefreshLayout>(R.id.swprl)
        CoroutineScope(Dispatchers.IO).launch {
            // Snapshot taken once, so worlds added during the run are not backed up.
            val naZalohu = svety.filter { it.existuje && !it.existujeAktualnaZaloha(cloudy) }
            // Counter shared with incrementProgressAll across the loop and the final step.
            val i = Ref.IntRef()
            withContext(Dispatchers.Main) {
                showBackupProgress(progAll, detProg, detText, bakText, srl)
                progAll.max = naZalohu.size
            }
            // The overall progress is advanced before each world and once more after the loop,
            // i.e. size + 1 calls; 3 worlds give 4 calls.
            for (svet in naZalohu) {
                withContext(Dispatchers.Main) {
                    setBakTextFromSvet(bakText, svet)
                    incrementProgressAll(progAll, i)
                }
                // The position is looked up in svety at call time; indexOf returns -1 if the world
                // is no longer in the list.
                zalohujSvet(this@MainActivity, null, svety.indexOf(svet), svet, cloudy, detProg, detText,
                    null, null, false, true, "")
            }
            withContext(Dispatchers.Main) {
                incrementProgressAll(progAll, i)
                finishBackupUi(srl, progAll, detProg, detText, bakText, this@MainActivity)
            }
            // Shows the new backup state once the progress UI is finished.
            refreshRecycler()
        }
    }

    // Shows the about dialog; its links are made clickable by LinkMovementMethod.
    fun aboutApp(): Boolean {
        alert(Appcompat) {
            dialogCustomTitle(R.string.about_app_title, this)
            customView(AboutAppLayout(this@MainActivity, LinkMovementMethod.getInstance()))
            positiveButton(android.R.string.ok) {}
            onCancelled(AboutAppDismiss)
        }.show()
        return true
    }
}
