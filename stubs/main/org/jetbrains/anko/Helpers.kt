// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import java.io.Serializable

/** The Context itself, so `ctx` reads the same inside activities and AnkoContext blocks. */
val Context.ctx: Context
    get() = this

/** Starts activity [T] with [params] as its extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(activityIntent(this, T::class.java, params))
}

inline fun <reified T : Activity> AnkoContext<*>.startActivity(vararg params: Pair<String, Any?>) {
    ctx.startActivity<T>(*params)
}

@PublishedApi
internal fun activityIntent(context: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, target)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra \"$key\" has an unsupported type ${value.javaClass.name}")
        }
    }
    // Outside an activity (e.g. the application context) a new task is required.
    var c: Context? = context
    while (c is ContextWrapper && c !is Activity) c = c.baseContext
    if (c !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}

/** Runs [f] on the main thread: at once when already there, otherwise posted to the main looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() === Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/** Runs [f] on this view and on every view below it; returns this view. */
fun <T : View> T.applyRecursively(f: (View) -> Unit): T {
    visit(this, f)
    return this
}

private fun visit(view: View, f: (View) -> Unit) {
    f(view)
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) visit(view.getChildAt(i), f)
    }
}

/** The view with [id] below this view, or an exception when there is none. */
inline fun <reified T : View> View.find(id: Int): T =
    findViewById<View>(id) as? T ?: throw IllegalArgumentException("No ${T::class.java.simpleName} with id $id")

inline fun <reified T : View> Activity.find(id: Int): T =
    findViewById<View>(id) as? T ?: throw IllegalArgumentException("No ${T::class.java.simpleName} with id $id")
