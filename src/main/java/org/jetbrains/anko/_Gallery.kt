/*
 * Open, empty Gallery subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.Gallery

public open class _Gallery(ctx: Context): Gallery(ctx) {
}
