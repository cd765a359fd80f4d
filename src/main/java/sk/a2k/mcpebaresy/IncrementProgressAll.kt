/*
 * Shows the shared counter on the bar, then returns it and advances it.
 */
package sk.a2k.mcpebaresy

import android.widget.ProgressBar
import kotlin.jvm.internal.Ref

suspend fun incrementProgressAll(progAll: ProgressBar, i: Ref.IntRef): Int {
    progAll.progress = i.element
    // Post-increment: element 3 sets progress 3, returns 3, leaves 4.
    return i.element++
}
