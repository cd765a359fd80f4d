/*
 * Prepares the progress views for a restore run. It shows the counting message, makes the text and
 * bar visible, and resets the bar to 0 out of pocet. Null views are skipped.
 */
package sk.a2k.mcpebaresy

import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class ObnovSvet3CountElements(
    private val progressText: TextView?,
    private val svetDetail: SvetDetail,
    private val progressBar: ProgressBar?,
    private val pocet: Ref.IntRef
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        progressText?.text = svetDetail.getString(R.string.countNumElem)
        progressText?.visibility = TextView.VISIBLE
        progressBar?.visibility = ProgressBar.VISIBLE
        progressBar?.progress = 0
        // pocet is read when this runs, so the count must already be stored in it.
        progressBar?.max = pocet.element
        progressText?.visibility = TextView.VISIBLE
    }
}
