package org.jetbrains.anko

import android.content.Context
import android.widget.RelativeLayout

/**
 * Open so it can be extended; adds nothing beyond RelativeLayout's Context constructor.
 */
public open class _RelativeLayout(ctx: Context): RelativeLayout(ctx) {
}
