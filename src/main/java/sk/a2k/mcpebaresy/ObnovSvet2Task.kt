/*
 * A suspending pass-through that forwards every argument unchanged to SvetDetail.obnovSvet2.
 */
package sk.a2k.mcpebaresy

import android.content.Context

internal suspend fun obnovSvet2Task(
    svetDetail: SvetDetail,
    indexSvet: Int,
    zipFile: UniFile,
    directoryTo: UniFile,
    context: Context,
    memType: Cloudy
) {
    svetDetail.obnovSvet2(indexSvet, zipFile, directoryTo, context, memType)
}
