/*
 * Shows the finish message. When renameTo is empty, it marks world indexSvet in the global svety
 * list as present, with its time taken from lastTime, and refreshes the status text only if the
 * constructor context is a SvetDetail.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.widget.TextView
import kotlin.jvm.internal.Ref

class ObnovSvet3Finish(
    private val progressText: TextView?,
    private val renameTo: String,
    private val indexSvet: Int,
    private val lastTime: Ref.LongRef,
    private val context: Context
) : (Context) -> Unit{
    override fun invoke(ctx: Context) {
        progressText?.text = ctx.getString(R.string.finishMessage)
        if ( renameTo == "" ) {
            svety[indexSvet].existuje = true
            svety[indexSvet].newestTime = lastTime.element
            if ( context is SvetDetail ) {
                context.nastavStavyText(indexSvet)
            }
        }
    }
}
