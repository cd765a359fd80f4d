package sk.a2k.mcpebaresy

import java.util.EnumMap
import kotlinx.coroutines.sync.withLock

// Sorts the worlds and appends a deep copy of each one to oldSvety, under the shared mutex
suspend fun copySvety(oldSvety: ArrayList<Svet>) {
    mutex.withLock {
        // Sorts the shared list in place, so oldSvety receives copies in sorted order.
        svety.sort()
        for (i: Svet in svety) {
            // A fresh EnumMap keeps the copy's backup map separate from the source.
            val copySvet: Svet = i.copy(zalohy = EnumMap(Cloudy::class.java))
            for (cloudy: Map.Entry<Cloudy, SvetArchive> in i.zalohy) {
                // New lists, filled below, so the copy shares no mutable list with the source.
                val copyBackup: SvetArchive = cloudy.value.copy(
                    backupy = ArrayList(),
                    zoznamCasov = ArrayList()
                )
                for (backupInfo: SvetJedenBackupInfo in cloudy.value.backupy) {
                    copyBackup.backupy.add(backupInfo.copy())
                }
                for (zozCas: String in cloudy.value.zoznamCasov) {
                    copyBackup.zoznamCasov.add(zozCas)
                }
                copySvet.zalohy[cloudy.key] = copyBackup
            }
            oldSvety.add(copySvet)
        }
    }
}
