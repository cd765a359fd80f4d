/*
 * Open, empty GridLayout subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.GridLayout

public open class _GridLayout(ctx: Context): GridLayout(ctx) {
}
