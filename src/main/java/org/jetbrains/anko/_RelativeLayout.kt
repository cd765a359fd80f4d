package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

/**
 * Open so it can be extended; adds nothing beyond RelativeLayout's Context constructor.
 */
public open class _RelativeLayout(ctx: Context): RelativeLayout(ctx) {
    /** Gives this child RelativeLayout.LayoutParams, runs [init] on them (rules, margins) and returns the child. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            init: RelativeLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(RelativeLayout.LayoutParams(width, height), init)
}
