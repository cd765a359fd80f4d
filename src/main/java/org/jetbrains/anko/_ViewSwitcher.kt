/*
 * Open, empty ViewSwitcher subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.ViewSwitcher

public open class _ViewSwitcher(ctx: Context): ViewSwitcher(ctx) {
}
