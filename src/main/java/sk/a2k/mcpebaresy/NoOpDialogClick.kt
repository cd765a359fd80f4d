/*
 * Dialog callback that accepts a DialogInterface and performs no action.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface

internal val NoOpDialogClick = { dialog: DialogInterface ->

}
