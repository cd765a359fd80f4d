/*
 * Open, empty GridView subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.GridView

public open class _GridView(ctx: Context): GridView(ctx) {
}
