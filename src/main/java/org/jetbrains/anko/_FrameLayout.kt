/*
 * Open, empty FrameLayout subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.FrameLayout

public open class _FrameLayout(ctx: Context): FrameLayout(ctx) {
}
