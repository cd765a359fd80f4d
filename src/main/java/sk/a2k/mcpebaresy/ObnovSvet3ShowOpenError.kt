/*
 * Reports that the zip could not be opened by joining the unexpected-error and open-failure
 * strings into progressText and making it visible; a null view is skipped.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.widget.TextView

// obnovSvet3 - zip subor sa nepodarilo otvorit
class ObnovSvet3ShowOpenError(
    private val progressText: TextView?
) :  (Context) -> Unit {
    override fun invoke(context: Context) {
        progressText?.text = context.getString(R.string.svetUnexpectedError) + context.getString( R.string.errorOpenZipFile)
        progressText?.visibility = TextView.VISIBLE
    }
}
