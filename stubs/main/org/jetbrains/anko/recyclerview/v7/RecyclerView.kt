// Stand-in for the Anko library (not served by any registry), written from this project's callers.
package org.jetbrains.anko.recyclerview.v7

import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.buildChild

inline fun ViewManager.recyclerView(init: RecyclerView.() -> Unit = {}): RecyclerView =
    buildChild(0, { RecyclerView(it) }, init)
