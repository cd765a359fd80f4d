/*
 * Shows the progress bar and a download message with memType's text form filled into the
 * downBackup string, then makes the text visible; null views are skipped.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView

// obnovSvet3 - show progress wheel
class ObnovSvet3ShowProgress(
    private val progressBar: ProgressBar?,
    private val progressText: TextView?,
    private val memType: Cloudy
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        progressBar?.visibility = ProgressBar.VISIBLE
        progressText?.text = context.getString(R.string.downBackup, memType.toString())
        progressText?.visibility = TextView.VISIBLE
    }
}
