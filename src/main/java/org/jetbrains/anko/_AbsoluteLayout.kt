/*
 * Open, empty AbsoluteLayout subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.AbsoluteLayout

public open class _AbsoluteLayout(ctx: Context): AbsoluteLayout(ctx) {
}
