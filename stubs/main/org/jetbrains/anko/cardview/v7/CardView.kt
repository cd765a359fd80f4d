// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko.cardview.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import org.jetbrains.anko.buildChild
import org.jetbrains.anko.withLayoutParams
import org.jetbrains.anko.wrapContent

open class _CardView(ctx: Context) : CardView(ctx) {
    /** Gives this child FrameLayout.LayoutParams (CardView is a FrameLayout), runs [init] on them and returns the child. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(FrameLayout.LayoutParams(width, height), init)
}

inline fun ViewManager.cardView(init: _CardView.() -> Unit = {}): _CardView =
    buildChild(0, { _CardView(it) }, init)
