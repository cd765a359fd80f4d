/*
 * Open, empty AppWidgetHostView subclass built from a Context, adding no members.
 */
package org.jetbrains.anko

import android.appwidget.AppWidgetHostView
import android.content.Context

public open class _AppWidgetHostView(ctx: Context): AppWidgetHostView(ctx) {
}
