/*
 * Open, empty TableLayout subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.TableLayout

public open class _TableLayout(ctx: Context): TableLayout(ctx) {
}
