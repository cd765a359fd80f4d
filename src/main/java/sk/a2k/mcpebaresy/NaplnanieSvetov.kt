/*
 * Builds the app's in-memory catalog of Minecraft worlds from two sources: the world folders in
 * the app's own storage and the backup archives kept on external storages. naplnSvetyLocal is the
 * entry point. It runs on the IO dispatcher and lets only one load run at a time through a
 * one-permit semaphore. For APPLICATION it passes each world folder to nacitajSvetFolder, which
 * reads level.dat and either refreshes a known world or adds a new Svet. For EXTERNAL, SDCARD and
 * USBOTG it calls naplnZalohyDF, which pairs each backup's .properties and .zip files into a
 * SvetArchive stored under that storage. Both paths write the shared svety list and the
 * svetyAdresa map, which is keyed by world folder name; afterwards, under mutex, svety is sorted
 * and svetyNazvy is rebuilt.
 */
package sk.a2k.mcpebaresy

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.flowpowered.nbt.LongTag
import com.flowpowered.nbt.StringTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Properties
import java.util.concurrent.Semaphore

class NaplnanieSvetov {
    /**
     * One permit, so a second naplnSvetyLocal call for any storage waits until the first finishes.
     * acquire is the blocking java.util.concurrent call, so it holds an IO thread while it waits
     * rather than suspending.
     */
    private val loadLock = Semaphore(1)

    // Turns Minecraft "§" formatting codes into color and font spans.
    private fun colorConvert(orig: String): SpannableString {
        var ret: SpannableString
        var retStr: String
        // Text with no "§" at all is returned as-is, with no spans.
        if (!orig.contains("§")) {
            return SpannableString(orig)
        }
        retStr = orig
        while (retStr.contains("§")) {
            val i: Int = retStr.indexOf("§")
            // Each "§" is removed together with the character after it, if any. For "§aHi§rX" this
            // leaves "HiX", and the spans below are placed on that stripped text.
            retStr = retStr.removeRange(i, minOf(i + 2, retStr.length))
        }
        ret = SpannableString(retStr)
        // kod remembers the last font code, so dajFont can combine 'o' and 'l'. It starts as 'r',
        // meaning reset.
        var kod = 'r'
        var lastChar = 0.toChar()
        var lastFont: Any = StyleSpan(Typeface.NORMAL)
        // A start of -1 means no span is open yet, so the first code only opens a span and has
        // nothing to close.
        var lastFarbaZac = -1
        var lastFontZac = -1
        var lastFarba: Any = ForegroundColorSpan(Color.rgb(0, 0, 0))
        // i walks the original text, codes included. j counts only the characters that survive
        // stripping, so span offsets match ret.
        var i = 0
        var j = 0
        while (i < orig.length) {
            if (orig[i] == '§') {
                // a "§" at the very end has no code after it
                lastChar = orig.getOrNull(i + 1) ?: break
                // Color codes, plus 'r' and 'k'. Those two also appear in the font set below, so
                // they restart both the color span and the font span. Example "§aHi§lX": 'a' opens
                // green at j=0, 'l' opens bold at j=2, and the end of the text closes green as
                // [0,3] and bold as [2,3].
                if ("0123456789abcdefgrk".contains(lastChar)) {
                    if (lastFarbaZac != -1) {
                        ret.setSpan(lastFarba, lastFarbaZac, j, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    lastFarba = dajFarbu(lastChar)
                    lastFarbaZac = j
                }
                // A font code closes the open font span at j and opens the next one, which may
                // combine with the previous code through kod.
                if ("lmnork".contains(lastChar)) {
                    if (lastFontZac != -1) {
                        ret.setSpan(lastFont, lastFontZac, j, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    lastFont = dajFont(lastChar, kod)
                    kod = lastChar
                    lastFontZac = j
                }
                // Skips the code character as well. A code that is in neither set, such as 'x', is
                // therefore dropped with no change to the spans.
                i += 1
            } else {
                // Only plain characters advance j. For a trailing "§", the loop breaks with j
                // already equal to the stripped length.
                j++
            }
            i++
        }
        // Spans still open run to the end of the stripped text.
        if (lastFarbaZac != -1) {
            ret.setSpan(lastFarba, lastFarbaZac, j, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        if (lastFontZac != -1) {
            ret.setSpan(lastFont, lastFontZac, j, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return ret
    }

    /**
     * Maps one code character to a fixed RGB color. '0', 'r', 'k' and any unlisted character all
     * give black.
     */
    private fun dajFarbu(lastChar: Char): ForegroundColorSpan {
        return when (lastChar) {
            '1' -> ForegroundColorSpan(Color.rgb(0, 0, 170))
            '2' -> ForegroundColorSpan(Color.rgb(0, 170, 0))
            '3' -> ForegroundColorSpan(Color.rgb(0, 170, 170))
            '4' -> ForegroundColorSpan(Color.rgb(170, 0, 0))
            '5' -> ForegroundColorSpan(Color.rgb(170, 0, 170))
            '6' -> ForegroundColorSpan(Color.rgb(255, 170, 0))
            '7' -> ForegroundColorSpan(Color.rgb(170, 170, 170))
            '8' -> ForegroundColorSpan(Color.rgb(85, 85, 85))
            '9' -> ForegroundColorSpan(Color.rgb(85, 85, 255))
            'a' -> ForegroundColorSpan(Color.rgb(85, 255, 85))
            'b' -> ForegroundColorSpan(Color.rgb(85, 255, 255))
            'c' -> ForegroundColorSpan(Color.rgb(255, 85, 85))
            'd' -> ForegroundColorSpan(Color.rgb(255, 85, 255))
            'e' -> ForegroundColorSpan(Color.rgb(255, 255, 85))
            'f' -> ForegroundColorSpan(Color.rgb(255, 255, 255))
            'g' -> ForegroundColorSpan(Color.rgb(221, 214, 5))
            '0', 'r', 'k' -> ForegroundColorSpan(Color.rgb(0, 0, 0))
            else -> ForegroundColorSpan(Color.rgb(0, 0, 0))
        }
    }

    /**
     * kod is the previous font code. 'o' after 'l' gives bold italic, and so does 'l' after 'o',
     * through the final return. 'm' gives strikethrough and 'n' underline. 'r', 'k' and other
     * characters give a normal style. The return type is Any because these span classes share no
     * narrower type used here.
     */
    private fun dajFont(lastChar: Char, kod: Char): Any {
        when (lastChar) {
            'l' -> {
                if (kod != 'o') {
                    return StyleSpan(Typeface.BOLD)
                }
            }

             'm' -> {
                return StrikethroughSpan()
            }

            'n' -> {
                return UnderlineSpan()
            }

            'o' -> {
                return if (kod == 'l') {
                    StyleSpan(Typeface.BOLD_ITALIC)
                } else {
                    StyleSpan(Typeface.ITALIC)
                }
            }

            else -> {
                return StyleSpan(Typeface.NORMAL)
            }
        }
        // Reached only when 'l' follows 'o'.
        return StyleSpan(Typeface.BOLD_ITALIC)
    }
    /**
     * Rescans one external storage's backup folder. Each child folder holds one world's backups;
     * its name must equal the world's directory name. Inside it, every date-named .properties file
     * is paired with the .zip of the same base name.
     */
    @SuppressLint("SimpleDateFormat")
    private suspend fun naplnZalohyDF(cloudy: Cloudy) {
        // Returns before any progress UI appears when the storage is unknown, missing or has no
        // backup path.
        if (!memAccess.containsKey(cloudy)) return
        if (!memAccess[cloudy]!!.exists) return
        val rodicKey = memAccess[cloudy]!!.backupPathUniFile ?: return
        // parse reads the date from the start of the name and ignores trailing text such as
        // ".properties". A name that does not begin with this stamp throws ParseException and is
        // skipped.
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
        // This storage's archives are removed from every world first, so the scan replaces them
        // instead of merging. Worlds created only from backups stay in svety.
        for (svet in svety) {
            if (svet.zalohy.containsKey(cloudy)) {
                svet.zalohy.remove(cloudy)
            }
        }
        // These views are only changed inside Main-dispatcher blocks.
        val progress = aca.findViewById<ProgressBar>(R.id.detailProgress0)
        val progressText = aca.findViewById<TextView>(R.id.detailText0)

        withContext(Dispatchers.Main) {
            if (progress != null && progressText != null) {
                progress.visibility = View.VISIBLE
                progressText.visibility = View.VISIBLE
                progressText.text = cloudy.toString()
                progress.progress = 0
            }
        }
        // Child entries already cached in deti are reused. Only when there are none is the storage
        // listed again.
        val rodicList =
            if (rodicKey.deti.size > 0)
                rodicKey.deti
            else
                rodicKey.listFolders()
        withContext(Dispatchers.Main) {
            progress?.max = rodicList.size
        }
        var pocet = 0
        for (adresarZaloh in rodicList) {
            val nazov = adresarZaloh.name
            // The same cache-first rule is applied to each backup folder's files.
            val folderList = if (adresarZaloh.deti.size > 0) adresarZaloh.deti else adresarZaloh.listFiles()
            // Zips and properties are chosen only by name suffix, and folders are excluded.
            val zipKeys = folderList.filter {
                !it.isFolder && it.name.endsWith("zip")
            }
            val propKeys = folderList.filter { !it.isFolder && it.name.endsWith("properties") }
            for (propKey in propKeys) {
                try {
                    if (simpleDateFormat.parse(propKey.name) == null) {
                        continue
                    }
                } catch (ex: ParseException) {
                    logD("ERROR naplnzalohydf nie je datum")
                    logD(ex.localizedMessage)
                    continue
                }
                val properties = Properties()
                // Properties cached on the entry are reused. Otherwise the file is read fully into
                // memory, parsed, its temp file removed, and the result cached through updateProp.
                if (propKey.prop.size > 0) {
                    properties.putAll(propKey.prop)
                } else {
                    val ins = propKey.inputStream(null, aca)
                    if (ins != null) {
                        val temp = ins.readBytes()
                        propKey.closeInputStream(ins)
                        if (temp.isNotEmpty()) {
                            properties.load(ByteArrayInputStream(temp))
                            propKey.delTempFile()
                            propKey.updateProp(properties)
                        }
                    }
                }
                // an empty properties file is deleted
                if (propKey.prop.size == 0) {
                    logD("properties súbor má nulovú veľkosť:" + propKey.path + File.separator + propKey.name)
                    propKey.deleteFile()
                    continue
                }
                val katalog: String
                val modifiedCasy: String
                val worldName: String
                var meno = propKey.name
                // The base name links the pair: "X.properties" needs a sibling named "X.zip".
                meno = meno.substring(0, meno.indexOf(".properties"))
                val zipKey = zipKeys.firstOrNull {
                    it.name == "$meno.zip"
                }
                // A properties file with no matching zip is ignored and is not deleted.
                if (zipKey != null) {
                    // If any of these three keys is missing, only this properties file is skipped.
                    modifiedCasy = properties.getProperty("last_modified_miliseconds") ?: continue
                    worldName = properties.getProperty("world_name") ?: continue
                    katalog = properties.getProperty("directory") ?: continue
                    if (zipKey.isFolder) {
                        continue
                    }
                    val nacit = modifiedCasy.toLong()
                    // fromDevice and comment default to empty strings when absent.
                    val fromDevice = properties.getProperty("fromDevice", "")
                    val comment = properties.getProperty("comment","")
                    val findSvet = svetyAdresa[katalog]
                    // The "directory" value must match the enclosing folder name. Otherwise the
                    // backup is not registered.
                    if (katalog == nazov) {
                        // The first backup of a world that is not installed creates a Svet with
                        // newestTime -1 and a path under the app storage's minecraftWorlds folder.
                        // It holds a one-entry archive for this storage.
                        if (!svetyAdresa.containsKey(katalog)) {
                            val svetZoZalohy = Svet(
                                worldName,
                                colorConvert(worldName),
                                katalog,
                                memAccess[Cloudy.APPLICATION]?.path + "/games/com.mojang/minecraftWorlds/" + katalog,
                                adresarZaloh,
                                -1,
                                EnumMap(Cloudy::class.java),
                                false,
                                false
                            )
                            val zalohas = ArrayList<SvetJedenBackupInfo>()
                            zalohas.add(SvetJedenBackupInfo(nacit, zipKey, propKey, adresarZaloh, fromDevice, comment))
                            val casy = ArrayList<String>()
                            casy.add(
                                pridajCas(
                                    nacit,
                                    fromDevice,
                                    deviceName,
                                    comment
                                )
                            )
                            val archive = SvetArchive(adresarZaloh, nacit, zalohas, casy)
                            svetZoZalohy.zalohy[cloudy] = archive
                            svety.add(svetZoZalohy)
                            svetyAdresa[katalog] = svetZoZalohy
                        } else {
                            if (findSvet != null) {
                                // The archive exists when an earlier properties file in this same
                                // scan already registered it.
                                if (findSvet.zalohy.containsKey(cloudy)) {
                                    val archiv =
                                        findSvet.zalohy[cloudy]
                                    if (archiv != null) {
                                        var najdene = false
                                        // Backups are matched only by timestamp. A second
                                        // properties file with the same last_modified_miliseconds
                                        // value is not added.
                                        for (info in archiv.backupy) {
                                            if (info.newestTime == nacit) {
                                                najdene = true
                                                break
                                            }
                                        }
                                        if (!najdene) {
                                            // Under mutex, the list is sorted and zoznamCasov is
                                            // rebuilt from scratch. This keeps each display string
                                            // at the same index as its backup, and newestTime only
                                            // ever grows.
                                            mutex.withLock {
                                                archiv.backupy.add(SvetJedenBackupInfo(nacit, zipKey, propKey, adresarZaloh, fromDevice, comment))
                                                if (archiv.newestTime < nacit) {
                                                    archiv.newestTime = nacit
                                                }
                                                archiv.backupy.sort()
                                                archiv.zoznamCasov.clear()
                                                for (zw in archiv.backupy.indices) {
                                                    archiv.zoznamCasov.add(
                                                        pridajCas(
                                                            archiv.backupy[zw].newestTime,
                                                            archiv.backupy[zw].fromDevice,
                                                            deviceName,
                                                            archiv.backupy[zw].komentar
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The world is already known but has no archive yet for this
                                    // storage, so a one-entry archive is started.
                                    val zalohas = ArrayList<SvetJedenBackupInfo>()
                                    zalohas.add(SvetJedenBackupInfo(nacit, zipKey, propKey, adresarZaloh, fromDevice, comment))
                                    val casy = ArrayList<String>()
                                    casy.add(
                                        pridajCas(
                                            nacit,
                                            fromDevice,
                                            deviceName,
                                            comment
                                        )
                                    )
                                    val archiv = SvetArchive(adresarZaloh, nacit, zalohas, casy)
                                    findSvet.zalohy[cloudy] = archiv
                                }
                            }
                        }
                    }
                }
            }
            // one step per backup folder, as the bar's max counts folders
            withContext(Dispatchers.Main) {
                pocet++
                progress?.progress = pocet
            }
        }
        // Marks this storage as scanned once every backup folder has been visited.
        memAccess[cloudy]!!.naplnSvetyFirstTime = true
        withContext(Dispatchers.Main) {
            progress?.visibility = View.GONE
            progressText?.visibility = View.GONE
        }
    }

    /**
     * Registers one world folder from app storage. It needs level.dat with both LevelName and
     * LastPlayed, and returns silently otherwise.
     */
    private suspend fun nacitajSvetFolder(folder: UniFile, fileSvetIcon: UniFile?, levelDat: UniFile?){
        if (levelDat == null || levelDat.isFolder) return
        try {
            val tags = LevelDatReader.getWorldTags(levelDat) ?: return
            if (!tags.containsKey("LevelName")) return
            if (!tags.containsKey("LastPlayed")) return
            val worldname = (tags["LevelName"] as StringTag).value
            logD("worldName=$worldname")
            // LastPlayed is multiplied by 1000 before it is stored in newestTime; for example,
            // 1700 becomes 1700000.
            val casSvetaZaloha =
                (tags["LastPlayed"] as LongTag).value
            val adresar = folder.name
            val cesta = folder.path
            val displayMeno = colorConvert(worldname)
            val svetOnline =
                svetyAdresa[adresar]
            // A folder name already in svetyAdresa, such as a world first seen only in backups,
            // just gets its time updated and is marked as existing. Its name and icon are not
            // refreshed.
            if (svetOnline != null) {
                svetOnline.newestTime = casSvetaZaloha * 1000
                svetOnline.existuje = true
                return
            }
            var ikonka: ByteArray? = null
            // The whole icon is read into memory before its size is checked against 200000 bytes.
            if (fileSvetIcon != null) {
                val isIcon =
                    fileSvetIcon.inputStream(null,aca)
                ikonka = isIcon?.readBytes()
                fileSvetIcon.closeInputStream(isIcon)
                // icons that are too large are dropped
                if ((ikonka?.size ?: 0) > 200000) {
                    ikonka = null
                }
            }
            val novySvet =
                Svet(
                    worldname,
                    displayMeno,
                    adresar,
                    cesta,
                    folder,
                    casSvetaZaloha * 1000,
                    EnumMap(Cloudy::class.java),
                    true,
                    true,
                    ikonka)
            svety.add(novySvet)
            svetyAdresa[adresar] = novySvet
        } catch (ex: IOException) {
            logDFullStack(ex.localizedMessage)
        } catch (ex: IndexOutOfBoundsException) {
            logDFullStack(ex.localizedMessage)
        } catch (ex: IllegalArgumentException) {
            logDFullStack(ex.localizedMessage)
        } catch (ex: NullPointerException) {
            logDFullStack(ex.localizedMessage)
        }
    }

    /**
     * Loads worlds or backups for one storage, then re-sorts svety and rebuilds svetyNazvy. The
     * semaphore is released in finally even when loading throws.
     */
    @SuppressLint("SimpleDateFormat")
    suspend fun naplnSvetyLocal(
        cloudy: Cloudy,
    ) {
        withContext(Dispatchers.IO) {
            try {
                loadLock.acquire()
                if (dbgP) {
                    val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS")
                    var currentDateandTime = sdf.format(Date())
                    logD("naplnSvetyLocal($cloudy) začiatok: $currentDateandTime")
                }
                when (cloudy) {
                    Cloudy.APPLICATION -> {
                        withContext(Dispatchers.Main) {
                            aca.findViewById<ProgressBar>(R.id.detailProgress0)?.progress = 0
                        }
                        // Every world is first marked as not existing with time -1. Folders found
                        // during the scan set these back, so worlds that exist only in backups
                        // stay marked as missing.
                        for (svet in svety) {
                            svet.existuje = false
                            svet.newestTime = -1
                        }
                        val pathUniFile = memAccess[Cloudy.APPLICATION]?.pathUniFile
                        logD(pathUniFile.toString())
                        if (pathUniFile != null) {
                            val zoznamSvetov = pathUniFile.listFolders()
                            val zoznamSize = zoznamSvetov.size
                            val progress =
                                aca.findViewById<ProgressBar>(R.id.detailProgress0)
                            val progressText =
                                aca.findViewById<TextView>(R.id.detailText0)
                            // Posted to the UI thread without waiting, unlike the
                            // withContext(Dispatchers.Main) updates below.
                            aca.runOnUiThread {
                                if (progress != null && progressText != null) {
                                    progress.visibility = View.VISIBLE
                                    progress.max = zoznamSize
                                    progressText.visibility = View.VISIBLE
                                    progressText.text = cloudy.toString()
                                    progress.progress = 0
                                }
                            }
                            var pocet = 0
                            for (folder in zoznamSvetov) {
                                // Each folder is searched by exact name for level.dat and
                                // world_icon.jpeg. A folder with no level.dat still advances the
                                // progress bar.
                                val folderList = folder.listFiles()
                                val levelDat =
                                    folderList.firstOrNull {
                                        it.name == "level.dat"
                                    }
                                val fileSvetIcon =
                                    folderList.firstOrNull {
                                        it.name == "world_icon.jpeg"
                                    }
                                nacitajSvetFolder(folder, fileSvetIcon, levelDat)
                                withContext(Dispatchers.Main) {
                                    pocet++
                                    progress?.progress = pocet
                                }
                            }
                            withContext(Dispatchers.Main) {
                                progress?.visibility = View.GONE
                                progressText?.visibility = View.GONE
                            }
                        }
                    }

                    Cloudy.EXTERNAL, Cloudy.SDCARD, Cloudy.USBOTG -> {
                        naplnZalohyDF(cloudy)
                    }

                    else -> {}
                }
                // Set for every storage, including those in the empty else branch that load
                // nothing.
                memAccess[cloudy]?.naplnSvetyFirstTime = true
                // Sorted by Svet's own ordering. Each name is then rebuilt as the stripped display
                // name plus the folder, e.g. "Home (abc)".
                mutex.withLock {
                    svety.sort()
                    svetyNazvy.clear()
                    for (svet in svety) {
                        svetyNazvy.add(svet.displayMeno.toString() + " (" + svet.adresar + ")")
                    }
                }

                // The end time is logged whether or not dbgP is set.
                val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS")
                val currentDateandTime = sdf.format(Date())
                logD("naplnSvetyLocal($cloudy) koniec: $currentDateandTime")
            } finally {
                loadLock.release()
            }
        }
    }

}
