/*
 * Models one world folder: its name, location, newest modification time and, for each cloud in
 * Cloudy, a SvetArchive of backups. The existence checks compare backup times with newestTime to
 * tell whether a backup is current or newer. equals and hashCode are written out so iconWorld
 * bytes compare by content. compareTo orders worlds by the global flags sortWorldDate, sortAscDesc
 * and sortDelFirst. pridajCas builds the display text for one backup time.
 */
package sk.a2k.mcpebaresy

import android.text.SpannableString
import java.io.Serializable
import java.text.Collator
import java.util.EnumMap
import java.util.Locale

data class Svet(
    val meno: String,
    val displayMeno: SpannableString,
    val adresar: String,
    private val adresarFull: String,
    val adresarUniFile: UniFile,
    var newestTime: Long,
    val zalohy: EnumMap<Cloudy, SvetArchive> = EnumMap(Cloudy::class.java),
    private var zaskrtnute: Boolean = false,
    var existuje: Boolean = true,
    var iconWorld: ByteArray? = null,
) : Comparable<Svet>, Serializable, Cloneable {

    /**
     * True when any backup in that cloud's archive has exactly the world's newestTime; a missing
     * cloud gives false.
     */
    fun existujeAktualnaZaloha(cloudy: Cloudy): Boolean {
        var existuje = false

        if (zalohy.contains(cloudy)) {
            zalohy[cloudy]?.backupy?.forEach {
                if (it.newestTime == newestTime) {
                    existuje = true
                }
            }
        }

        return existuje
    }

    /**
     * Same exact-time test, applied across every cloud in zalohy.
     */
    fun existujeAsponJednaAktualnaZaloha(): Boolean {
        var existuje = false

        zalohy.entries.forEach { entry ->
            entry.value.backupy.forEach {
                if (it.newestTime == newestTime) {
                    existuje = true
                }
            }
        }

        return existuje
    }

    /**
     * Uses only the archive's own newestTime, not its single backups, and requires it to be
     * strictly greater.
     */
    fun existujeNovsiaZaloha(cloudy: Cloudy): Boolean {
        var existuje = false

        if (zalohy.contains(cloudy)) {
            val archive = zalohy[cloudy]
            if (archive != null && archive.newestTime > newestTime) {
                existuje = true
            }
        }

        return existuje
    }

    /**
     * Needed because a data class compares ByteArray by reference. Here iconWorld is compared by
     * content, and null equals only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Svet

        if (meno != other.meno) return false
        if (displayMeno != other.displayMeno) return false
        if (adresar != other.adresar) return false
        if (adresarFull != other.adresarFull) return false
        if (adresarUniFile != other.adresarUniFile) return false
        if (newestTime != other.newestTime) return false
        if (zalohy != other.zalohy) return false
        if (zaskrtnute != other.zaskrtnute) return false
        if (existuje != other.existuje) return false
        if (iconWorld != null) {
            if (other.iconWorld == null) return false
            if (!iconWorld.contentEquals(other.iconWorld)) return false
        } else if (other.iconWorld != null) return false

        return true
    }

    /**
     * Mirrors equals, using contentHashCode for iconWorld so that equal worlds hash equally.
     */
    override fun hashCode(): Int {
        var result = meno.hashCode()
        result = 31 * result + displayMeno.hashCode()
        result = 31 * result + adresar.hashCode()
        result = 31 * result + adresarFull.hashCode()
        result = 31 * result + adresarUniFile.hashCode()
        result = 31 * result + newestTime.hashCode()
        result = 31 * result + zalohy.hashCode()
        result = 31 * result + zaskrtnute.hashCode()
        result = 31 * result + existuje.hashCode()
        result = 31 * result + (iconWorld?.contentHashCode() ?: 0)
        return result
    }

    /**
     * When both worlds have the same existence and sortWorldDate is true, they sort by name
     * (Collator SECONDARY, so case is ignored), then by adresar; otherwise newest time comes
     * first. sortAscDesc false reverses either order. When existence differs, non-existing worlds
     * come first if sortDelFirst is true, whatever sortAscDesc is.
     */
    override fun compareTo(other: Svet): Int {
        val collator = Collator.getInstance(Locale.getDefault())
        collator.strength = Collator.SECONDARY
        var sort = 1

        // svety s rovnakym stavom existencie sa triedia podla mena/adresara alebo casu,
        // inak rozhoduje existencia a nastavenie sortDelFirst
        if (sortWorldDate) {
            if (existuje && other.existuje || !existuje && !other.existuje) {
                sort = collator.compare(displayMeno.toString(), other.displayMeno.toString())
                if (sort == 0) {
                    sort = collator.compare(adresar, other.adresar)
                }
                if (sortAscDesc) return sort
            } else {
                sort = if (existuje) {
                    if (sortDelFirst) -1 else 1
                } else {
                    if (sortDelFirst) 1 else -1
                }
            }
        } else {
            if (existuje && other.existuje || !existuje && !other.existuje) {
                // Example: this newestTime 200 and other 100 give compareValues(100, 200) = -1.
                // The newer world is therefore first when sortAscDesc is true and last otherwise.
                sort = compareValues(other.newestTime, newestTime)
                if (sortAscDesc) return sort
            } else {
                sort = if (existuje) {
                    if (sortDelFirst) -1 else 1
                } else {
                    if (sortDelFirst) 1 else -1
                }
            }
        }
        return -sort
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }


}

/**
 * Formats the time with a short date and medium time. It appends fromTxt only when fromDevice is
 * non-empty and differs from deviceName, and fromComment only for a non-empty komentar.
 */
fun pridajCas(zPoslednehoCasu : Long, fromDevice : String, deviceName : String, komentar : String) : String =
    java.text.DateFormat.getDateTimeInstance(
        java.text.DateFormat.SHORT,
        java.text.DateFormat.MEDIUM
    )
        .format(java.util.Date(zPoslednehoCasu)) + (if (fromDevice == deviceName || fromDevice == "") "" else
            aca.getString(R.string.fromTxt,fromDevice)) + (if (komentar =="") "" else aca.getString(R.string.fromComment, komentar))
