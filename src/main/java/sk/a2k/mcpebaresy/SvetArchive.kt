/*
 * Holds one cloud's backups of a world: its folder, newest time, backup list and time strings.
 * clone copies shallowly, so both lists are shared.
 */
package sk.a2k.mcpebaresy

import java.io.Serializable

data class SvetArchive(
    val adresar: UniFile,
    var newestTime: Long,
    val backupy: ArrayList<SvetJedenBackupInfo> = ArrayList(),
    val zoznamCasov: ArrayList<String> = ArrayList(),
) : Serializable, Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

}
