/*
 * Open, empty ViewAnimator subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.ViewAnimator

public open class _ViewAnimator(ctx: Context): ViewAnimator(ctx) {
}
