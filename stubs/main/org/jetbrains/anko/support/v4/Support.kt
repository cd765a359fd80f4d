// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko.support.v4

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.jetbrains.anko.buildChild
import org.jetbrains.anko.withLayoutParams
import org.jetbrains.anko.wrapContent

open class _DrawerLayout(ctx: Context) : DrawerLayout(ctx) {
    /** Gives this child DrawerLayout.LayoutParams (gravity set means a drawer), runs [init] on them and returns the child. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            init: DrawerLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(DrawerLayout.LayoutParams(width, height), init)
}

inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit = {}): SwipeRefreshLayout =
    buildChild(0, { SwipeRefreshLayout(it) }, init)

inline fun ViewManager.themedDrawerLayout(theme: Int, init: _DrawerLayout.() -> Unit = {}): _DrawerLayout =
    buildChild(theme, { _DrawerLayout(it) }, init)
