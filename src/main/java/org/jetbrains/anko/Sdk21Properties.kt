/*
 * Adds write-only Int extension properties to View, TextView and ImageView. Each setter forwards
 * to the matching platform setter, such as setTextColor. Each getter is deprecated at ERROR level,
 * so reading one fails to compile, and a getter call that still runs throws
 * UnsupportedOperationException.
 */
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView

public var View.backgroundColor: Int
    @Deprecated(
            message = "Property does not have a getter",
            level = DeprecationLevel.ERROR
    )
    get() = throw UnsupportedOperationException()
    inline set(v) = setBackgroundColor(v)

public var TextView.hintTextColor: Int
    @Deprecated(
            message = "Property does not have a getter",
            level = DeprecationLevel.ERROR
    )
    get() = throw UnsupportedOperationException()
    inline set(v) = setHintTextColor(v)

/**
 * The value is a drawable resource id passed to setImageResource, not a color.
 */
public var ImageView.imageResource: Int
    @Deprecated(
            message = "Property does not have a getter",
            level = DeprecationLevel.ERROR
    )
    get() = throw UnsupportedOperationException()
    inline set(v) = setImageResource(v)

public var TextView.textColor: Int
    @Deprecated(
            message = "Property does not have a getter",
            level = DeprecationLevel.ERROR
    )
    get() = throw UnsupportedOperationException()
    inline set(v) = setTextColor(v)
