/*
 * Open, empty Toolbar subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.Toolbar

public open class _Toolbar(ctx: Context): Toolbar(ctx) {
}
