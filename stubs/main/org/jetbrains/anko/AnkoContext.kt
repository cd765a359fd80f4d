// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/** A piece of UI written in code: [createView] builds and returns its root view. */
interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/**
 * The place a component builds into: the Context for new views, the owner (activity, parent group)
 * and a ViewManager that keeps the first view added to it as [view].
 */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        view.layoutParams = params
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException("AnkoContext holds a single root view")
    }

    companion object {
        /** The root view is not attached anywhere; the caller decides where it goes. */
        fun <T> create(ctx: Context, owner: T): AnkoContext<T> = RootHolder(ctx, owner)
    }
}

@PublishedApi
internal class RootHolder<T>(override val ctx: Context, override val owner: T) : AnkoContext<T> {
    private var root: View? = null

    override val view: View
        get() = root ?: throw IllegalStateException("No view has been built in this AnkoContext")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(root == null) { "AnkoContext already holds a root view ($root)" }
        if (params != null) view.layoutParams = params
        root = view
    }
}

/** Builds the component for [activity] and makes the result the activity's content view. */
fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View {
    val root = createView(AnkoContext.create(activity, activity))
    activity.setContentView(root)
    return root
}
