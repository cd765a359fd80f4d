/*
 * Zips a game world folder into a timestamped backup with a properties file on one storage, and
 * runs the world detail screen that backs up, lists, restores and deletes those backups.
 * zalohujSvet builds the zip in a local temporary file, copies it and its properties into the
 * world's folder under the storage's backup path, and records the backup in svetyProperties. When
 * asked, it also calls naplnJedenSvet, which inserts the backup into the shared svety list under
 * the shared mutex. The SvetDetail activity finds its world in svety by position and sets its
 * buttons and status texts from that world's zalohy map. Restoring starts in obnovSvet, asks
 * through dialogs where needed, and ends in obnovSvet3, which unzips the backup and then updates
 * the world list and the views.
 */
package sk.a2k.mcpebaresy

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.flowpowered.nbt.LongTag
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.customTitle
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor

/**
 * Overall backup status view that nastavStavyText writes on every call; being lateinit, it must be
 * assigned before nastavStavyText first runs, or reading it throws.
 */
@SuppressLint("StaticFieldLeak")
lateinit var celkovyStavZalohText: TextView

/**
 * Set in onCreate to the screen being created, so it refers to the most recently created
 * SvetDetail.
 */
@SuppressLint("StaticFieldLeak")
lateinit var sda: SvetDetail

/**
 * Adds one finished backup to the archive of world pozicia for storage cloudy, creating the
 * archive with this time if the storage has none yet, then keeps the backup list, its display
 * texts and the whole world list sorted and in step.
 */
suspend fun naplnJedenSvet(
    pozicia: Int,
    cloudy: Cloudy,
    adresarZaloh: UniFile,
    newestTime: Long,
    zipFile: UniFile,
    propsFile: UniFile,
    komentarString: String
) {
    val sv = svety[pozicia]
    // deviceName is the same global that zalohujSvet writes into the properties as fromDevice, so
    // a backup made here counts as coming from this device.
    val singleBackup =
        SvetJedenBackupInfo(newestTime, zipFile, propsFile, adresarZaloh, deviceName, komentarString)
    if (!sv.zalohy.containsKey(cloudy)) {
        sv.zalohy[cloudy] = SvetArchive(adresarZaloh, newestTime)
    }
    val svisZalohy = sv.zalohy[cloudy] ?: return
    mutex.lock()
    try {
        // The archive's newestTime takes the time of the backup just added; vymazatZalohuPrim
        // later recomputes it as the maximum over the remaining backups.
        svisZalohy.newestTime = newestTime
        svisZalohy.backupy.add(singleBackup)
        // zoznamCasov is rebuilt after sorting so that index i names the same backup in both
        // lists; the backup dialogs and vymazatZalohuPrim use one index for both lists.
        svisZalohy.backupy.sort()
        svisZalohy.zoznamCasov.clear()
        for (i in svisZalohy.backupy.indices)
            svisZalohy.zoznamCasov.add(
                pridajCas(
                    svisZalohy.backupy[i].newestTime,
                    svisZalohy.backupy[i].fromDevice,
                    deviceName,
                    svisZalohy.backupy[i].komentar
                )
            )
        // Sorting svety can move worlds, so a position taken before this call may name another
        // world afterwards; svetyNazvy is rebuilt in the new order as "displayMeno (adresar)".
        svety.sort()
        svetyNazvy.clear()
        for (s in svety)
            svetyNazvy.add(s.displayMeno.toString() + " (" + s.adresar + ")")
    } finally {
        mutex.unlock()
    }
}

/**
 * Backs up world s to storage memType. The view parameters are optional: button handling runs only
 * when both tlacitkoZalohovat and svetDetailActivity are non-null, and list and view updates run
 * only when naplnZoznam is true. Any failure shows a toast and calls poChybe, and the temporary
 * zip is deleted in the finally block.
 */
@SuppressLint("SimpleDateFormat")
suspend fun zalohujSvet(
    context: AppCompatActivity,
    svetDetailActivity: SvetDetail?,
    pozicia: Int,
    s: Svet,
    memType: Cloudy,
    progressBar: ProgressBar?,
    aktualMeno: TextView?,
    tlacitkoZalohovat: Button?,
    stsAll: TextView?,
    toastEnd: Boolean,
    naplnZoznam: Boolean,
    textKomentara: String,
    zobrazFullReklamu: Boolean = false
) {
    val svetMeno = s.meno
    val svetAdresarStr = s.adresarUniFile
    // Posts view changes to the main thread, because this suspend function may run on a worker
    // thread; tlacitkoZalohovat is only tested for null here, and every storage's buttons plus the
    // delete button are disabled.
    context.runOnUiThread {
        progressBar?.progress = 0
        progressBar?.visibility = View.VISIBLE
        aktualMeno?.visibility = View.VISIBLE
        if (tlacitkoZalohovat != null && svetDetailActivity != null)
            for (m in svetDetailActivity.tlacitkoZalohovat) m.value.isEnabled =
                false
        if (tlacitkoZalohovat != null && svetDetailActivity != null)
            for (m in svetDetailActivity.tlacitkoZoznamZaloh) m.value.isEnabled =
                false
        if (tlacitkoZalohovat != null && svetDetailActivity != null) svetDetailActivity.findViewById<Button>(
            R.id.deleteWorldId
        ).isEnabled = false
    }
    // When the backup fails, the detail screen's buttons get their state back and its progress is
    // hidden.
    val poChybe = {
        if (tlacitkoZalohovat != null && svetDetailActivity != null) context.runOnUiThread {
            progressBar?.visibility = View.GONE
            aktualMeno?.visibility = View.GONE
            svetDetailActivity.nastavTlacitka(pozicia)
            svetDetailActivity.findViewById<Button>(R.id.deleteWorldId).isEnabled = true
        }
    }
    // With no backup path for this storage, or no backup folder that can be found or created, the
    // buttons are restored before any file is written.
    val backupPathUniFile = memAccess[memType]?.backupPathUniFile ?: return poChybe()
    val folder = s.adresar
    val adresarZaloh = backupPathUniFile.findFolder(folder) ?: backupPathUniFile.createDirectory(folder)
    ?: return poChybe()
    val levelDatUniFile = svetAdresarStr.findFile("level.dat")
    val cmp = if (levelDatUniFile != null) LevelDatReader.getWorldTags(levelDatUniFile) else null
    // LastPlayed is stored in seconds, so it is multiplied by 1000 to get milliseconds; for
    // example, 1700000000 becomes 1700000000000. With no level.dat the time is 0.
    val newestTime: Long =
        if (cmp != null) (cmp["LastPlayed"] as LongTag).value * 1000 else 0
    // Only files go into the zip, so empty folders of the world are not kept; the progress maximum
    // is the file count plus one, and the last step is filled on success.
    val svetDocFiles = svetAdresarStr.listFilesFoldersRecursive().filter { !it.isFolder }
    val myFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
    // Both file names come only from newestTime. A second backup with the same LastPlayed gets the
    // same names, so the existing zip and properties pair is deleted once the new zip is built, and
    // then replaced.
    val formatted = myFormat.format(newestTime)
    val zipFileNameString = "$formatted.zip"
    val zalohaPropertiesNameString = "$formatted.properties"
    var zipSubor: UniFile?

    val ctf = File.createTempFile("tmp", "zip")
    val fos = FileOutputStream(ctf)
    val bos = BufferedOutputStream(fos, 10000000)
    val zipOutputStream = ZipOutputStream(bos)

    val properties = Properties()
    properties.setProperty("world_name", svetMeno)
    properties.setProperty("directory", folder)
    progressBar?.max = svetDocFiles.size + 1
    var i = 0
    try {
        for (subor in svetDocFiles) {
            val longNazov = subor.cesta
            // entry name relative to the world folder
            val shortNazov = longNazov.substring(svetAdresarStr.cesta.length + 1)
            val fileAdres = ZipEntry(shortNazov)
            val l = subor.lastTimeModified
            // The entry keeps the file's modification time only when it is known; otherwise
            // ZipOutputStream stamps it when the entry is written.
            if (l != null) fileAdres.time = l
            zipOutputStream.putNextEntry(fileAdres)
            val inputStream = subor.inputStream(null, context)
            // Each file is read whole into memory, so a very large file can end in
            // OutOfMemoryError, which is caught below.
            zipOutputStream.write(inputStream?.readBytes())
            zipOutputStream.closeEntry()
            inputStream?.close()
            subor.closeInputStream(inputStream)
            subor.delTempFile()
            i += 1
            // The lambda reads i when it runs on the main thread, so the bar may show a later
            // count than the file named next to it.
            context.runOnUiThread {
                if (progressBar != null) progressBar.progress =
                    i
                aktualMeno?.text = subor.name
            }
        }

        // These key names are read back at 220 when the in-memory properties cache is updated.
        properties.setProperty("last_modified_miliseconds", newestTime.toString())
        properties.setProperty(
            "last_modified_timestamp",
            DateFormat.getDateTimeInstance(
                SimpleDateFormat.MEDIUM,
                SimpleDateFormat.LONG
            ).format(newestTime)
        )
        properties.setProperty("fromDevice", deviceName)
        properties.setProperty("comment", textKomentara)
        zipOutputStream.flush()
        // Closing writes the zip's central directory into the temporary file; without it, the
        // copied zip could not be opened.
        zipOutputStream.close()
        fos.flush()
        adresarZaloh.findFile(zipFileNameString)?.deleteFile()
        adresarZaloh.findFile(zalohaPropertiesNameString)?.deleteFile()

        context.runOnUiThread {
            aktualMeno?.text = context.getString(R.string.svdt_store_zip)
        }
        // The zip is written to the backup folder from the temporary file, with the same progress
        // bar showing the copy.
        zipSubor = adresarZaloh.createFile(zipFileNameString, "application/zip")
        zipSubor?.storeContent(Properties(), ctf, progressBar, context)
        ctf.delete()
        context.runOnUiThread {
            aktualMeno?.text = context.getString(R.string.svdt_store_prop)
        }
        val propertiesSubor =
            adresarZaloh.createFile(zalohaPropertiesNameString, "text/x-java-properties")
        propertiesSubor?.prop?.putAll(properties.toMap())
        val pos = ByteArrayOutputStream()
        // store writes a "created at" comment line and then every key, and these bytes become the
        // properties file.
        properties.store(
            pos,
            "created at " + SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(Date())
        )
        pos.flush()
        pos.close()
        propertiesSubor?.storeContent(properties, pos.toByteArray())
        // The cache is keyed by storage, then world folder, then properties file name; a backup
        // with the same name replaces the entry.
        val svp = svetyProperties[memType]
        if (svp != null) {
            val jednaZaloha = OneBackupProperties(
                properties.getProperty("last_modified_miliseconds").toLong(),
                properties.getProperty("fromDevice") ?: "",
                properties.getProperty("comment") ?: ""
            )
            if (svp.worldProperties.containsKey(folder)) {
                svp.worldProperties[folder]?.backupProperties?.put(
                    zalohaPropertiesNameString,
                    jednaZaloha
                )
            } else {
                val worldProperties = OneWorldProperties(svetMeno)
                worldProperties.backupProperties[zalohaPropertiesNameString] =
                    jednaZaloha
                svp.worldProperties[folder] = worldProperties
            }
        }
        // Without naplnZoznam, only the files and svetyProperties change, and no list or view is
        // touched.
        if (naplnZoznam) {
            if (zipSubor != null && propertiesSubor != null)
                naplnJedenSvet(pozicia, memType, adresarZaloh, newestTime, zipSubor, propertiesSubor, textKomentara)
            // MainScope runs this block on the main dispatcher and is not awaited, so zalohujSvet
            // can return before the views show success.
            MainScope().launch {
                if (progressBar != null) progressBar.progress = progressBar.max
                if (toastEnd) context.toast(R.string.backupSuccessfull)
                aktualMeno?.text =
                    context.getString(R.string.backupSuccessfull)
                if (svetDetailActivity != null) svetDetailActivity.apply {
                    // Only storages with a backup path get their buttons updated.
                    val z = memAccess.filter { it.value.backupPathUniFile != null }
                    for (ma in z) {
                        nastavTlacitkoZalohy(pozicia, ma.key)
                        nastavTlacitkoZoznamuZaloh(pozicia, ma.key)
                    }
                    findViewById<Button>(R.id.deleteWorldId).isEnabled = true
                }
                if (stsAll != null) {
                    stsAll.text = context.getString(R.string.okString)
                    stsAll.textColor = Color.GREEN
                }
                svetDetailActivity?.stavZalohText?.get(memType)?.text = context.getString(R.string.okString)
                svetDetailActivity?.stavZalohText?.get(memType)?.textColor = Color.GREEN
                if (zobrazFullReklamu) reklamaObject?.let { if (it.reklamaInit) it.showFullAd(context) }
            }
        }
    } catch (e: OutOfMemoryError) {
        context.runOnUiThread {
            context.toast(context.getString(R.string.out_of_memory)).show()
        }
        poChybe()
    } catch (jio: IOException) {
        context.runOnUiThread {
            jio.localizedMessage?.let { context.toast(it) }
        }
        poChybe()
    } catch (ioe: Exception) {
        context.runOnUiThread {
            ioe.localizedMessage?.let { context.toast(it) }
        }
        poChybe()
    } finally {
        // Runs on success and on failure, so the stream is closed and the temporary zip deleted in
        // both cases.
        fos.close()
        ctf.delete()
    }
}

/**
 * The detail screen of one world (extras "nazov" and "pozicia"): its state on each reachable
 * storage, backing up, the backup list with restore, delete and comment, and deleting the world.
 * SvetDetailUI fills the Cloudy-keyed maps with the views of each storage card.
 */
class SvetDetail : AppCompatActivity() {
    /**
     * Only storages present as keys here get click handlers and status updates in onCreate and
     * nastavTlacitka.
     */
    val tlacitkoZalohovat = EnumMap<Cloudy, Button>(Cloudy::class.java)
    val tlacitkoZoznamZaloh = EnumMap<Cloudy, Button>(Cloudy::class.java)
    val stavZalohText = EnumMap<Cloudy, TextView>(Cloudy::class.java)
    val zalohyCesta = EnumMap<Cloudy, TextView>(Cloudy::class.java)
    val priebehZalohProgress = EnumMap<Cloudy, ProgressBar>(Cloudy::class.java)
    val priebehZalohText = EnumMap<Cloudy, TextView>(Cloudy::class.java)
    /**
     * Index into svety; obnovSvet3 updates it after a restore moves the world in the sorted list.
     */
    private var pozicia = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sda = this
        // Falls back to the first world when the extra is missing.
        pozicia = intent.getIntExtra("pozicia", 0)
        SvetDetailUI(this).setContentView(this)
        val svet = svety[pozicia]
        // The title comes from the "nazov" extra when one is given, otherwise from the world's
        // displayMeno.
        findViewById<Toolbar>(R.id.detailToolBar).title = intent.getCharSequenceExtra("nazov") ?: svet.displayMeno
        findViewById<TextView>(R.id.detailSvetNazov).text = svet.displayMeno
        findViewById<TextView>(R.id.detailSvetAdresar).text = svet.adresar
        for ((cloudy, tlacitko) in tlacitkoZalohovat) {
            // Shows <backup path>/<world folder>, or an empty text when the storage has no backup
            // path.
            zalohyCesta[cloudy]?.text = memAccess[cloudy]?.backupPathUniFile?.let { it.path + "/" + svet.adresar } ?: ""
            nastavTlacitkoZalohy(pozicia, cloudy)
            nastavTlacitkoZoznamuZaloh(pozicia, cloudy)
            tlacitko.setOnClickListener {
                // Backing up starts from the dialog built by ZalohaAlertBuilder, not directly from
                // the click.
                alert(Appcompat, ZalohaAlertBuilder(this, this, pozicia, cloudy)).show()
            }
            tlacitkoZoznamZaloh[cloudy]?.setOnClickListener { zoznamZaloh(cloudy) }
        }
        nastavStavyText(pozicia)
        val vymazSvet = findViewById<Button>(R.id.deleteWorldId)
        vymazSvet.setOnClickListener {
            // The world is looked up again at click time, so the question names whatever world is
            // at pozicia by then.
            alert(Appcompat, getString(R.string.deleteWorldQuestion, svety[pozicia].displayMeno)) {
                positiveButton(R.string.yesText, SvetDeleteConfirmListener(this@SvetDetail, svety[pozicia], pozicia, vymazSvet, this@SvetDetail))
                negativeButton(R.string.noText, SvetDeleteCancelListener(this@SvetDetail, this@SvetDetail))
            }.show()
        }
        SvetDetailOnCreateCoroutine(this).pridajReklamy()
    }

    /**
     * Last played time, the overall status and the status of each storage card.
     */
    fun nastavStavyText(indexSvet: Int) {
        val svet = svety[indexSvet]
        val cas = findViewById<TextView>(R.id.lastWorldTime)
        cas.text = if (svet.existuje)
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(svet.newestTime)
        else getString(R.string.worldNotExists)
        cas.textColor = if (svet.existuje) Color.BLACK else Color.RED
        findViewById<Button>(R.id.deleteWorldId).isEnabled = svet.existuje
        // Overall status: green if any storage has a current backup, yellow if the world has any
        // archive, red otherwise.
        nastavStav(celkovyStavZalohText, svet.existujeAsponJednaAktualnaZaloha(), svet.zalohy.isNotEmpty())
        for ((cloudy, text) in stavZalohText)
            nastavStav(text, svet.existujeAktualnaZaloha(cloudy), svet.zalohy[cloudy]?.backupy?.isNotEmpty() == true)
    }

    /**
     * aktualna wins over nejaka; for example, aktualna false and nejaka true give the yellow
     * backupOlder text.
     */
    private fun nastavStav(text: TextView, aktualna: Boolean, nejaka: Boolean) {
        when {
            aktualna -> { text.text = getString(R.string.okString); text.textColor = Color.GREEN }
            nejaka -> { text.text = getString(R.string.backupOlder); text.textColor = Color.YELLOW }
            else -> { text.text = getString(R.string.backupNone); text.textColor = Color.RED }
        }
    }

    /**
     * Backing up is offered only for an existing world without a current backup there.
     */
    fun nastavTlacitkoZalohy(indexSvet: Int, cloudy: Cloudy) {
        val svet = svety[indexSvet]
        tlacitkoZalohovat[cloudy]?.isEnabled = svet.existuje && !svet.existujeAktualnaZaloha(cloudy)
    }

    fun nastavTlacitkoZoznamuZaloh(indexSvet: Int, cloudy: Cloudy) {
        // Enabled only when this storage has an archive for the world and it holds at least one
        // backup.
        tlacitkoZoznamZaloh[cloudy]?.isEnabled = svety[indexSvet].zalohy[cloudy]?.backupy?.isNotEmpty() == true
    }

    /** Both buttons of every storage card, from the world's state. */
    fun nastavTlacitka(indexSvet: Int) {
        for (cloudy in tlacitkoZalohovat.keys) {
            nastavTlacitkoZalohy(indexSvet, cloudy)
            nastavTlacitkoZoznamuZaloh(indexSvet, cloudy)
        }
    }

    /**
     * The backup times of one storage; a tap opens that backup's actions.
     */
    private fun zoznamZaloh(memType: Cloudy) {
        // No archive for this storage means no dialog opens.
        val archiv = svety[pozicia].zalohy[memType] ?: return
        AlertDialog.Builder(this)
            .setTitle(memType.toString())
            .setItems(archiv.zoznamCasov.toTypedArray()) { _, index -> menuZalohy(memType, index) }
            .setNeutralButton(R.string.deleteSeveral) { _, _ -> vymazatViacZaloh(memType) }
            .show()
    }

    private fun menuZalohy(memType: Cloudy, index: Int) {
        val casy = svety[pozicia].zalohy[memType]?.zoznamCasov ?: return
        // The position of each action is what the when below switches on: 0 restores, 1 deletes,
        // and any other value edits the comment.
        val akcie = arrayOf(getString(R.string.restoreBackup), getString(R.string.deleteBackup), getString(R.string.editComment))
        AlertDialog.Builder(this)
            .setTitle(casy[index])
            .setItems(akcie) { _, akcia ->
                when (akcia) {
                    0 -> alert(Appcompat, getString(R.string.restoreQuestion), casy[index],
                        SvetDetailMenuSvetButtons(this, pozicia, this, memType, index)).show()
                    1 -> alert(Appcompat, getString(R.string.deleteBackupQuestion), casy[index]) {
                        positiveButton(R.string.yesText, ZalohaDeleteConfirmListener(this@SvetDetail, pozicia, this@SvetDetail, memType, index))
                        negativeButton(R.string.noText, ZalohaDeleteCancelListener(this@SvetDetail))
                    }.show()
                    else -> alert(Appcompat) {
                        customTitle(SvetDetailKomentarTitle(this@SvetDetail))
                        SvetDetailMenuSvetAlert(pozicia, memType, index, this@SvetDetail).invoke(this)
                    }.show()
                }
            }
            .show()
    }

    private fun vymazatViacZaloh(memType: Cloudy) {
        val casy = svety[pozicia].zalohy[memType]?.zoznamCasov ?: return
        // One flag per backup time, in list order, so a checked index is the same index into
        // backupy.
        val chk = BooleanArray(casy.size)
        AlertDialog.Builder(this)
            .setTitle(R.string.deleteSeveral)
            .setMultiChoiceItems(casy.toTypedArray(), chk) { _, which, isChecked -> chk[which] = isChecked }
            .setPositiveButton(R.string.deleteBackup) { _, _ ->
                if (chk.any { it })
                    alert(Appcompat, getString(R.string.deleteBackupQuestion), null,
                        ZoznamZalohAlert(this, chk, pozicia, this, memType)).show()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * An existing world asks whether to restore as a clone or over the world; a world that is
     * not on the device is restored into the worlds folder under its own folder name.
     */
    suspend fun obnovSvet(indexSvet: Int, context: SvetDetail, memType: Cloudy, index: Int) {
        val svet = svety[indexSvet]
        // The zip of the chosen backup; a missing archive or backup ends the restore silently.
        val zipFile = svet.zalohy[memType]?.backupy?.get(index)?.backupMeno ?: return
        if (!svet.existuje) {
            // A world not on the device is restored under the APPLICATION storage's worlds folder.
            val svetyFolder = memAccess[Cloudy.APPLICATION]?.pathUniFile
            val directoryTo = svetyFolder?.findFolder(svet.adresar) ?: svetyFolder?.createDirectory(svet.adresar)
            if (directoryTo == null) {
                runOnUiThread { longToast(context, R.string.restoreWorldCantCreateDir) }
                return
            }
            // From now on the world's folder is this one, not the folder of its backups.
            svety[indexSvet] = svet.copy(adresarUniFile = directoryTo).also { svetyAdresa[it.adresar] = it }
            // An empty renameTo means a plain restore, not a clone.
            obnovSvet3(indexSvet, zipFile, directoryTo, context, memType, "")
            return
        }
        // Holders passed to ObnovSvet1Alert; otazka receives the shown dialog once show() returns.
        val otazka = Ref.ObjectRef<DialogInterface>()
        val kam = Ref.ObjectRef<UniFile>()
        // Dialogs are built and shown on the main thread.
        withContext(Dispatchers.Main) {
            otazka.element = alert(Appcompat, getString(R.string.restoreCloneQuestion), null,
                ObnovSvet1Alert(otazka, kam, this@SvetDetail, indexSvet, zipFile, context, memType, svet, svet.adresarUniFile)).show()
        }
    }

    /**
     * Restoring over the world first asks to delete the world's folder.
     */
    suspend fun obnovSvet2(indexSvet: Int, zipFile: UniFile, directoryTo: UniFile, context: Context, memType: Cloudy) {
        val otazka = Ref.ObjectRef<DialogInterface>()
        withContext(Dispatchers.Main) {
            otazka.element = alert(Appcompat, getString(R.string.restoreOverQuestion), null,
                ObnovSvet2Alert(otazka, directoryTo, this@SvetDetail, indexSvet, zipFile, context, memType)).show()
        }
    }

    /**
     * Unzips the backup into directoryTo. A clone (renameTo not empty) gets its new name in
     * level.dat and joins the world list; otherwise the world is marked existing with the
     * backup's time.
     */
    suspend fun obnovSvet3(indexSvet: Int, zipFile: UniFile, directoryTo: UniFile, context: Context, memType: Cloudy, renameTo: String) {
        // Views of this storage's card; either can be null, and the progress helpers receive them
        // as they are.
        val progressBar = priebehZalohProgress[memType]
        val progressText = priebehZalohText[memType]
        withContext(Dispatchers.Main) { ObnovSvet3ShowProgress(progressBar, progressText, memType).invoke(context) }
        // The backup is copied into a local temporary file, because ZipFile needs a java.io.File
        // to read the zip's directory.
        val docasny = File.createTempFile("obn", "zip")
        val vstup = zipFile.inputStream(null, context)
        if (vstup == null) {
            withContext(Dispatchers.Main) { ObnovSvet3ShowOpenError(progressText).invoke(context) }
            return
        }
        docasny.outputStream().use { vstup.copyTo(it) }
        zipFile.closeInputStream(vstup)
        // A ZipException means the copied data is not a readable zip, so the temporary copy is
        // removed and an error is shown.
        val zip = try {
            ZipFile(docasny)
        } catch (e: ZipException) {
            docasny.delete()
            withContext(Dispatchers.Main) { ObnovSvet3ShowCorruptError(progressText).invoke(context) }
            return
        }
        val pocet = Ref.IntRef()
        pocet.element = zip.size()
        withContext(Dispatchers.Main) { ObnovSvet3CountElements(progressText, this@SvetDetail, progressBar, pocet).invoke(this) }
        val counter = Ref.IntRef()
        try {
            for (entry in zip.entries()) {
                // For example, "db/000.ldb" gives ["db", "000.ldb"]; folders are walked or created
                // for every part except the last part of a file entry, and for all parts of a
                // directory entry.
                val casti = entry.name.split("/").filter { it.isNotEmpty() }
                var adresar: UniFile? = directoryTo
                for (cast in if (entry.isDirectory) casti else casti.dropLast(1))
                    adresar = adresar?.findFolder(cast) ?: adresar?.createDirectory(cast)
                // A folder that cannot be found or created stops the restore; the finally block
                // still closes the zip and deletes the temporary copy.
                if (adresar == null) {
                    withContext(Dispatchers.Main) { ObnovSvet3CantCreateDir(context).invoke(context) }
                    return
                }
                if (!entry.isDirectory) {
                    // Any file of the same name is deleted first, so the restored content takes
                    // its place.
                    adresar.findFile(casti.last())?.deleteFile()
                    val subor = adresar.createFile(casti.last(), "application/octet-stream")
                    // Each entry is read whole into memory before it is stored.
                    subor?.storeContent(Properties(), zip.getInputStream(entry).use { it.readBytes() })
                }
                counter.element++
                withContext(Dispatchers.Main) { ObnovSvet3UpdateProgress(progressBar, counter, progressText, entry.name).invoke(context) }
            }
        } finally {
            zip.close()
            docasny.delete()
        }
        val levelDat = directoryTo.findFile("level.dat")
        // A clone is renamed only if the restored world has a level.dat.
        if (renameTo != "" && levelDat != null) LevelDatReader.setWorldName(levelDat, renameTo)
        val lastTime = Ref.LongRef()
        // -1 when level.dat or its LastPlayed tag is missing; otherwise seconds converted to
        // milliseconds, as in zalohujSvet.
        lastTime.element = levelDat?.let { LevelDatReader.getWorldTags(it) }?.get("LastPlayed")?.let { (it as LongTag).value * 1000 } ?: -1
        withContext(Dispatchers.Main) {
            ObnovSvet3Finish(progressText, renameTo, indexSvet, lastTime, context).invoke(context)
            progressBar?.visibility = View.GONE
        }
        val svet = svety[indexSvet]
        // The clone is a new world folder: the worlds are read again, and this screen follows
        // its world to its new place in the sorted list.
        if (renameTo != "") aca.naplnanieSvetov.naplnSvetyLocal(Cloudy.APPLICATION)
        pozicia = svety.indexOf(svet)
        withContext(Dispatchers.Main) {
            nastavStavyText(pozicia)
            nastavTlacitka(pozicia)
        }
        aca.refreshRecycler()
    }

    /**
     * Deletes one backup (zip and properties) and updates the lists, statuses and buttons.
     * Returns whether this storage still holds backups of the world.
     */
    suspend fun vymazatZalohuPrim(indexSvet: Int, context: Context, memType: Cloudy, indexZaloha: Int, oznamit: Boolean = true): Boolean {
        val svet = svety[indexSvet]
        val archiv = svet.zalohy[memType] ?: return false
        val zaloha = archiv.backupy[indexZaloha]
        // Both files are deleted before the cache and the lists change, and the backup at
        // indexZaloha is taken from backupy and removed from both lists at that index.
        zaloha.backupMeno.deleteFile()
        zaloha.backupProp.deleteFile()
        svetyProperties[memType]?.worldProperties?.get(svet.adresar)?.backupProperties?.remove(zaloha.backupProp.name)
        mutex.withLock {
            archiv.backupy.removeAt(indexZaloha)
            archiv.zoznamCasov.removeAt(indexZaloha)
            // The newest time is recomputed from the backups that remain, or -1 when none remain.
            archiv.newestTime = archiv.backupy.maxOfOrNull { it.newestTime } ?: -1
            // Removing the empty archive makes zalohy[memType] null, so the list button is
            // disabled and the status drops to yellow or red.
            if (archiv.backupy.isEmpty()) svet.zalohy.remove(memType)
        }
        withContext(Dispatchers.Main) {
            nastavStavyText(indexSvet)
            nastavTlacitkoZalohy(indexSvet, memType)
            nastavTlacitkoZoznamuZaloh(indexSvet, memType)
            if (oznamit) toast(context, getString(R.string.deletedTxt))
        }
        // archiv is still held locally after its removal from zalohy, so an emptied archive
        // returns false here.
        return archiv.backupy.isNotEmpty()
    }
}
