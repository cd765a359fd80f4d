/*
 * Dialog callback that copies the dialog's choices into the shared sort flags, persists each to
 * nastavenia, then re-sorts svety off the main thread and refreshes the list. The layout must have
 * filled the three refs first.
 */
package sk.a2k.mcpebaresy

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.RadioGroup
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class SortSettingsSaveHandler(
    private val rgWT: Ref.ObjectRef<RadioGroup>,
    private val rgAD: Ref.ObjectRef<RadioGroup>,
    private val cb: Ref.ObjectRef<CheckBox>,
    private val activity: MainActivity
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // True only when the world button is checked; any other id, including none, means time
        // order.
        sortWorldDate = (rgWT.element ?: throw UninitializedPropertyAccessException("lateinit property rgWT has not been initialized")).checkedRadioButtonId == R.id.sortOrderWorld
        nastavenia.edit().putBoolean("sortWorldDate", sortWorldDate).apply()
        sortAscDesc = (rgAD.element ?: throw UninitializedPropertyAccessException("lateinit property rgAD has not been initialized")).checkedRadioButtonId == R.id.sortOrderAsc
        nastavenia.edit().putBoolean("sortAscDesc", sortAscDesc).apply()
        sortDelFirst = (cb.element ?: throw UninitializedPropertyAccessException("lateinit property cb has not been initialized")).isChecked
        nastavenia.edit().putBoolean("sortDelFirst", sortDelFirst).apply()
        CoroutineScope(Dispatchers.IO).launch {
            // Sorting under mutex keeps code that also takes this lock from seeing the list
            // mid-sort.
            mutex.withLock {
                svety.sort()
            }
            // An empty list skips the refresh; otherwise it is posted back to the main scope.
            if (svety.isNotEmpty())
                MainScope().launch {
                    activity.refreshRecycler()
                }
        }
    }
}
