/*
 * Open, empty ActionMenuView subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.ActionMenuView

public open class _ActionMenuView(ctx: Context): ActionMenuView(ctx) {
}
