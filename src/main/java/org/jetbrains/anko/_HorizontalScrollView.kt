/*
 * Open, empty HorizontalScrollView subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.HorizontalScrollView

public open class _HorizontalScrollView(ctx: Context): HorizontalScrollView(ctx) {
}
