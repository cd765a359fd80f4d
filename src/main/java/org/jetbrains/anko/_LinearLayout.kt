package org.jetbrains.anko

import android.content.Context
import android.widget.LinearLayout

/**
 * Open so it can be extended; adds nothing beyond LinearLayout's Context constructor.
 */
public open class _LinearLayout(ctx: Context): LinearLayout(ctx) {
}
