// Test-only stand-in for the device's part: on a device, ContentResolver hands every query to a
// DocumentsProvider in its Bundle form. Robolectric calls the provider's old
// query(uri, projection, selection, selectionArgs, sortOrder[, signal]) directly, which
// DocumentsProvider refuses ("Pre-Android-O query format not supported"). This shadow routes both
// old overloads to query(uri, projection, Bundle, signal), as the platform does. Applied through
// shadows= in src/test/resources/robolectric.properties.
package sk.a2k.mcpebaresy.host

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.DocumentsProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowContentProvider

@Implements(DocumentsProvider::class)
open class ShadowDocumentsProvider : ShadowContentProvider() {

    @field:RealObject
    private lateinit var realProvider: DocumentsProvider

    @Implementation
    protected fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = realProvider.query(uri, projection, queryArgs(selection, selectionArgs, sortOrder), null)

    @Implementation
    protected fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
        cancellationSignal: CancellationSignal?
    ): Cursor? =
        realProvider.query(uri, projection, queryArgs(selection, selectionArgs, sortOrder), cancellationSignal)

    /** The Bundle ContentResolver builds from the old arguments (null when all are null). */
    private fun queryArgs(selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Bundle? {
        if (selection == null && selectionArgs == null && sortOrder == null) return null
        return Bundle().apply {
            selection?.let { putString(ContentResolver.QUERY_ARG_SQL_SELECTION, it) }
            selectionArgs?.let { putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, it) }
            sortOrder?.let { putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, it) }
        }
    }
}
