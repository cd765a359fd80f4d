/*
 * Holds one world backup's metadata and an editable comment, sorting newer backups first; clone
 * returns a shallow copy from Object.clone.
 */
package sk.a2k.mcpebaresy

import java.io.Serializable

data class SvetJedenBackupInfo(
    val newestTime: Long, val backupMeno: UniFile, val backupProp: UniFile,
    val adresar: UniFile, val fromDevice: String,
    var komentar: String
) :
    Comparable<SvetJedenBackupInfo>, Serializable, Cloneable {
    // Novsie zalohy idu v poradi ako prve
    override fun compareTo(other: SvetJedenBackupInfo): Int {
        // Arguments are swapped, so newestTime 200 sorts before 100.
        return java.lang.Long.compare(other.newestTime, newestTime)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
