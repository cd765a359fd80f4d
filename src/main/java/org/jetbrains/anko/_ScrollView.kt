/*
 * Open, empty ScrollView subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.content.Context
import android.widget.ScrollView

public open class _ScrollView(ctx: Context): ScrollView(ctx) {
}
