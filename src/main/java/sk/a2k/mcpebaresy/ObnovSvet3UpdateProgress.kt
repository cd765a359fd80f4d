/*
 * Moves the progress bar to the current value of the shared counter and shows nazov as the text;
 * counter is read again at each call.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class ObnovSvet3UpdateProgress(
    private val progressBar: ProgressBar?,
    private val counter: Ref.IntRef,
    private val progressText: TextView?,
    private val nazov: String
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        progressBar?.progress = counter.element
        progressText?.text = nazov
    }
}
