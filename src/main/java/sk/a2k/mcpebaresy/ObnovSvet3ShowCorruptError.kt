/*
 * Shows an unexpected-error message followed by the corrupted-zip message in progressText and
 * makes it visible; nothing happens if progressText is null.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.widget.TextView

class ObnovSvet3ShowCorruptError(
    private val progressText: TextView?
):  (Context) -> Unit {
    override fun invoke(context: Context) {
        progressText?.text = context.getString(R.string.svetUnexpectedError) +
            context.getString(R.string.errorZipCorrupted)
        progressText?.visibility = TextView.VISIBLE
    }
}
