package sk.a2k.mcpebaresy

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.flowpowered.nbt.LongTag
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.textColor

/**
 * Top-level lateinit. Reading it before assignment throws UninitializedPropertyAccessException.
 */
@SuppressLint("StaticFieldLeak")
lateinit var celkovyStavZalohText: TextView

@SuppressLint("StaticFieldLeak")
lateinit var sda: SvetDetail

suspend fun naplnJedenSvet(
    pozicia: Int,
    cloudy: Cloudy,
    myBaselPath: UniFile,
    newestTime: Long,
    zipFile: UniFile,
    propsFile: UniFile,
    komentarString: String
) {
    val sv = svety[pozicia]
    val singleBackup =
        SvetJedenBackupInfo(newestTime, zipFile, propsFile, myBaselPath, deviceName, komentarString)
    // A missing archive for this storage is created first, so the lookup below finds it.
    if (!sv.zalohy.containsKey(cloudy)) {
        sv.zalohy[cloudy] = SvetArchive(myBaselPath, newestTime)
    }
    val svisZalohy = sv.zalohy[cloudy] ?: return
    // The mutex guards the shared backup lists and svety while they are re-sorted and rebuilt.
    mutex.lock()
    try {
        svisZalohy.newestTime = newestTime
        svisZalohy.backupy.add(singleBackup)
        svisZalohy.backupy.sort()
        // zoznamCasov is rebuilt after sorting, so its indices match backupy.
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
        svety.sort()
        // svetyNazvy is rebuilt after svety is sorted, so a name's index matches its world's
        // index.
        svetyNazvy.clear()
        for (s in svety)
            svetyNazvy.add(s.displayMeno.toString() + " (" + s.adresar + ")")
    } finally {
        mutex.unlock()
    }
}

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
    // Without a backup path for this storage, nothing is written.
    val backupPathUniFile = memAccess[memType]?.backupPathUniFile ?: return
    val myViewModel = backupPathUniFile
    val folder = s.adresar
    // Backups of a world go into a folder named after its directory, which is reused if present.
    val myBaseBl = myViewModel.findFolder(folder) ?: myViewModel.createDirectory(folder)
    ?: return
    val levelDatUniFile = svetAdresarStr.findFile("level.dat")
    val cmp = if (levelDatUniFile != null) LevelDatReader.getWorldTags(levelDatUniFile) else null
    val newestTime: Long =
        if (cmp != null) (cmp["LastPlayed"] as LongTag).value * 1000 else 0
    val svetDocFiles = svetAdresarStr.listFilesFoldersRecursive().filter { !it.isFolder() }
    val myFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
    // Both file names come only from newestTime. A second backup with the same LastPlayed gets the
    // same names, so the existing zip and properties pair is deleted first and then replaced.
    val formatted = myFormat.format(newestTime)
    val zipFileNameString = "$formatted.zip"
    val zalohaPropertiesNameString = "$formatted.properties"
    var fileClass: UniFile?
    fileClass = myBaseBl.findFile(zipFileNameString)
    fileClass?.deleteFile()
    fileClass = myBaseBl.findFile(zalohaPropertiesNameString)
    fileClass?.deleteFile()

    // The zip is built in a local temp file and only then copied into the backup folder through
    // UniFile, after which the temp file is removed.
    val ctf = File.createTempFile("tmp", "zip")
    val fos = FileOutputStream(ctf)
    val bos = BufferedOutputStream(fos, 10000000)
    val zipOutputStream = ZipOutputStream(bos)

    val properties = Properties()
    properties.setProperty("world_name", svetMeno)
    properties.setProperty("directory", folder)
    // The extra step beyond the file count is filled only when the progress bar is set to max
    // after a successful backup.
    progressBar?.max = svetDocFiles.size + 1
    var i = 0
    try {
        for (subor in svetDocFiles) {
            val longNazov = subor.cesta
            // entry name relative to the world folder
            val shortNazov = longNazov.substring(svetAdresarStr.cesta.length + 1)
            val fileAdres = ZipEntry(shortNazov)
            val l = subor.lastTimeModified
            if (l != null) fileAdres.time = l
            zipOutputStream.putNextEntry(fileAdres)
            val inputStream = subor.inputStream(null, context)
            // Each file is read fully into memory. An OutOfMemoryError is caught below and shown
            // as a toast.
            zipOutputStream.write(inputStream?.readBytes())
            zipOutputStream.closeEntry()
            inputStream?.close()
            subor.closeInputStream(inputStream)
            subor.delTempFile()
            i += 1
            context.runOnUiThread {
                if (progressBar != null) progressBar.progress =
                    i
                aktualMeno?.text = subor.getName()
            }
        }

        // Stored as a decimal string of milliseconds and parsed back with toLong when building
        // OneBackupProperties.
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
        zipOutputStream.close()
        fos.flush()

        context.runOnUiThread {
            aktualMeno?.text = context.getString(R.string.svdt_store_zip)
        }
        fileClass = myBaseBl.createFile(zipFileNameString, "application/zip")
        fileClass?.storeContent(Properties(), ctf, progressBar, context)
        ctf.delete()
        context.runOnUiThread {
            aktualMeno?.text = context.getString(R.string.svdt_store_prop)
        }
        val fileClass1 =
            myBaseBl.createFile(zalohaPropertiesNameString, "text/x-java-properties")
        fileClass1?.prop?.putAll(properties.toMap())
        val pos = ByteArrayOutputStream()
        // The header comment records when the properties file was written, not the world's
        // LastPlayed time.
        properties.store(
            pos,
            "created at " + SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(Date())
        )
        pos.flush()
        pos.close()
        fileClass1?.storeContent(properties, pos.toByteArray())
        // The cached properties for this storage are keyed by world folder and then by properties
        // file name. The world entry is created on its first backup.
        val svp = svetyProperties[memType]
        if (svp != null) {
            val properties1 = OneBackupProperties(
                properties.getProperty("last_modified_miliseconds").toLong(),
                properties.getProperty("fromDevice") ?: "",
                properties.getProperty("comment") ?: ""
            )
            if (svp.worldProperties.containsKey(folder)) {
                svp.worldProperties[folder]?.backupProperties?.put(
                    zalohaPropertiesNameString,
                    properties1
                )
            } else {
                val worldProperties = OneWorldProperties(svetMeno)
                worldProperties.backupProperties[zalohaPropertiesNameString] =
                    properties1
                svp.worldProperties[folder] = worldProperties
            }
        }
        // The in-memory backup list and the success UI are updated only when naplnZoznam is true.
        if (naplnZoznam) {
            if (fileClass != null && fileClass1 != null)
                naplnJedenSvet(pozicia, memType, myBaseBl, newestTime, fileClass, fileClass1, textKomentara)
            MainScope().launch {
                if (progressBar != null) progressBar.progress = progressBar.max
                if (toastEnd) context.toast(R.string.backupSuccessfull)
                aktualMeno?.text =
                    context.getString(R.string.backupSuccessfull)
                if (svetDetailActivity != null) svetDetailActivity.apply {
                    // Buttons are refreshed for every storage that has a backup path, not just the
                    // one used here.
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
    } catch (jio: IOException) {
        context.runOnUiThread {
            jio.localizedMessage?.let { context.toast(it) }
        }
    } catch (ioe: Exception) {
        context.runOnUiThread {
            ioe.localizedMessage?.let { context.toast(it) }
        }
    }
}
