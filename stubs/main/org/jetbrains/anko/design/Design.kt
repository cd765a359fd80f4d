// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko.design

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputEditText
import org.jetbrains.anko.buildChild
import org.jetbrains.anko.withLayoutParams
import org.jetbrains.anko.wrapContent

open class _CoordinatorLayout(ctx: Context) : CoordinatorLayout(ctx) {
    /** Gives this child CoordinatorLayout.LayoutParams, runs [init] on them (gravity, behavior, margins) and returns the child. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            init: CoordinatorLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(CoordinatorLayout.LayoutParams(width, height), init)
}

open class _AppBarLayout(ctx: Context) : AppBarLayout(ctx) {
    /** Gives this child AppBarLayout.LayoutParams, runs [init] on them and returns the child. */
    inline fun <T : View> T.lparams(
            width: Int = wrapContent,
            height: Int = wrapContent,
            init: AppBarLayout.LayoutParams.() -> Unit = {}
    ): T = withLayoutParams(AppBarLayout.LayoutParams(width, height), init)
}

inline fun ViewManager.coordinatorLayout(init: _CoordinatorLayout.() -> Unit = {}): _CoordinatorLayout =
    buildChild(0, { _CoordinatorLayout(it) }, init)

inline fun ViewManager.themedCoordinatorLayout(theme: Int, init: _CoordinatorLayout.() -> Unit = {}): _CoordinatorLayout =
    buildChild(theme, { _CoordinatorLayout(it) }, init)

inline fun ViewManager.themedAppBarLayout(theme: Int, init: _AppBarLayout.() -> Unit = {}): _AppBarLayout =
    buildChild(theme, { _AppBarLayout(it) }, init)

inline fun ViewManager.textInputEditText(init: TextInputEditText.() -> Unit = {}): TextInputEditText =
    buildChild(0, { TextInputEditText(it) }, init)
