/*
 * Open, empty ImageSwitcher subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.ImageSwitcher

public open class _ImageSwitcher(ctx: Context): ImageSwitcher(ctx) {
}
