/*
 * Open, empty TextSwitcher subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.TextSwitcher

public open class _TextSwitcher(ctx: Context): TextSwitcher(ctx) {
}
