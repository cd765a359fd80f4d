/*
 * Takes a snapshot of the shared world list while holding the mutex, so other coroutines cannot
 * change svety during the copy. The copy is deep enough that later edits to the live list do not
 * show up in oldSvety.
 */
package sk.a2k.mcpebaresy

import java.util.EnumMap
import kotlinx.coroutines.sync.withLock

// Sorts the worlds and appends a deep copy of each one to oldSvety, under the shared mutex
suspend fun copySvety(oldSvety: ArrayList<Svet>) {
    mutex.withLock {
        svety.sort()
        for (svet in svety) {
            // A fresh EnumMap and fresh lists stop the copy from sharing containers with the live
            // world.
            val copySvet = svet.copy(zalohy = EnumMap(Cloudy::class.java))
            for (cloudy in svet.zalohy) {
                val copyBackup = cloudy.value.copy(
                    backupy = ArrayList(),
                    zoznamCasov = ArrayList()
                )
                for (backupInfo in cloudy.value.backupy) {
                    copyBackup.backupy.add(backupInfo.copy())
                }
                for (zozCas in cloudy.value.zoznamCasov) {
                    // Time entries are added as they are, without a per-item copy.
                    copyBackup.zoznamCasov.add(zozCas)
                }
                copySvet.zalohy[cloudy.key] = copyBackup
            }
            oldSvety.add(copySvet)
        }
    }
}
