package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * Open so it can be extended; adds nothing beyond LinearLayout's Context constructor.
 */
public open class _LinearLayout(ctx: Context): LinearLayout(ctx) {
    /** Gives this child LinearLayout.LayoutParams (weight 0 unless given), runs [init] on them and returns the child. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            weight: Float = 0f,
            init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(LinearLayout.LayoutParams(width, height, weight), init)
}
