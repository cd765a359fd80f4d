// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

/** The Context new child views of this manager are created with. */
@PublishedApi
internal val ViewManager.builderContext: Context
    get() = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("Cannot build views inside $this")
    }

/**
 * Creates a view with [create] (inside a ContextThemeWrapper when [theme] is not 0), runs [init]
 * on it, then adds it to this manager and returns it.
 */
@PublishedApi
internal inline fun <T : View> ViewManager.buildChild(theme: Int, create: (Context) -> T, init: T.() -> Unit): T {
    val base = builderContext
    val view = create(if (theme == 0) base else ContextThemeWrapper(base, theme))
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, view.layoutParams)
    return view
}

/** Runs [init] on [params], makes them this child's layout params and returns the child: each container's lparams. */
inline fun <T : View, P : ViewGroup.LayoutParams> T.withLayoutParams(params: P, init: P.() -> Unit): T {
    params.init()
    layoutParams = params
    return this
}

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout =
    buildChild(0, { _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout =
    buildChild(0, { _LinearLayout(it) }, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): _RelativeLayout =
    buildChild(0, { _RelativeLayout(it) }, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): _FrameLayout =
    buildChild(0, { _FrameLayout(it) }, init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit = {}): _ScrollView =
    buildChild(0, { _ScrollView(it) }, init)

inline fun ViewManager.radioGroup(init: _RadioGroup.() -> Unit = {}): _RadioGroup =
    buildChild(0, { _RadioGroup(it) }, init)

inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView =
    buildChild(0, { TextView(it).apply { if (text != null) this.text = text } }, init)

inline fun ViewManager.button(text: CharSequence? = null, init: Button.() -> Unit = {}): Button =
    buildChild(0, { Button(it).apply { if (text != null) this.text = text } }, init)

inline fun ViewManager.button(textResource: Int, init: Button.() -> Unit = {}): Button =
    buildChild(0, { Button(it).apply { setText(textResource) } }, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView =
    buildChild(0, { ImageView(it) }, init)

inline fun ViewManager.view(init: View.() -> Unit = {}): View =
    buildChild(0, { View(it) }, init)

inline fun ViewManager.checkBox(init: CheckBox.() -> Unit = {}): CheckBox =
    buildChild(0, { CheckBox(it) }, init)

inline fun ViewManager.radioButton(init: RadioButton.() -> Unit = {}): RadioButton =
    buildChild(0, { RadioButton(it) }, init)

inline fun ViewManager.horizontalProgressBar(init: ProgressBar.() -> Unit = {}): ProgressBar =
    buildChild(0, { ProgressBar(it, null, android.R.attr.progressBarStyleHorizontal) }, init)

inline fun ViewManager.themedAutoCompleteTextView(theme: Int, init: AutoCompleteTextView.() -> Unit = {}): AutoCompleteTextView =
    buildChild(theme, { AutoCompleteTextView(it) }, init)
