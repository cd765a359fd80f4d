/*
 * Open, empty RadioGroup subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.RadioGroup

public open class _RadioGroup(ctx: Context): RadioGroup(ctx) {
}
