// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.buildChild

/** Alert factory whose dialogs are androidx.appcompat AlertDialogs. */
object Appcompat : (Context) -> AlertBuilder<AlertDialog> {
    override fun invoke(ctx: Context): AlertBuilder<AlertDialog> = AppcompatAlertBuilder(ctx)
}

/** Forwards each setting to an AlertDialog.Builder and keeps it readable. */
class AppcompatAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }

    override var titleResource: Int = 0
        set(value) { field = value; builder.setTitle(value) }

    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }

    override var messageResource: Int = 0
        set(value) { field = value; builder.setMessage(value) }

    private var titleView: View? = null
    override var customTitle: View
        get() = titleView ?: throw IllegalStateException("No custom title set")
        set(value) { titleView = value; builder.setCustomTitle(value) }

    private var bodyView: View? = null
    override var customView: View
        get() = bodyView ?: throw IllegalStateException("No custom view set")
        set(value) { bodyView = value; builder.setView(value) }

    override var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { dialog -> handler(dialog) }
    }

    override fun items(items: List<CharSequence>, onItemSelected: (dialog: DialogInterface, index: Int) -> Unit) {
        builder.setItems(items.toTypedArray()) { dialog, which -> onItemSelected(dialog, which) }
    }

    override fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit) {
        val labels = Array<CharSequence>(items.size) { items[it].toString() }
        builder.setItems(labels) { dialog, which -> onItemSelected(dialog, items[which], which) }
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}

/** An androidx Toolbar built inside a ContextThemeWrapper of [theme]. */
inline fun ViewManager.themedToolbar(theme: Int, init: Toolbar.() -> Unit = {}): Toolbar =
    buildChild(theme, { Toolbar(it) }, init)
