/*
 * Open, empty TableRow subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.TableRow

public open class _TableRow(ctx: Context): TableRow(ctx) {
}
