/*
 * Builds the sort-settings dialog body with Anko: a world/time radio group, an
 * ascending/descending radio group and a delete-first check box, separated by black rules. Each
 * widget is stored into a Ref.ObjectRef passed in, so the save handler can read the checked state
 * after the layout is built. Initial checks come from the shared sortWorldDate, sortAscDesc and
 * sortDelFirst flags. Clicking a world/time button relabels the ascending/descending buttons, so
 * soA and soD must be filled before any click.
 */
package sk.a2k.mcpebaresy

import android.graphics.Color
import android.view.Gravity
import android.view.ViewManager
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

internal class SortSettingsLayout(
    private val activity: MainActivity,
    private val rgWT: Ref.ObjectRef<RadioGroup>,
    private val soA: Ref.ObjectRef<RadioButton>,
    private val soD: Ref.ObjectRef<RadioButton>,
    private val rgAD: Ref.ObjectRef<RadioGroup>,
    private val cb: Ref.ObjectRef<CheckBox>
) : (ViewManager) -> Unit {
    /**
     * Assigns all five refs; a handler reading one before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun invoke(viewManager: ViewManager) {
        viewManager.apply {
            verticalLayout {
                gravity = Gravity.CENTER
                // A 2 dp black bar forms the top border; the later separators are 1 dp.
                view {
                    backgroundColor = Color.BLACK
                }.lparams(width = matchParent, height = dip(2))
                rgWT.element = radioGroup {
                    id = R.id.sortOrderGroup
                    orientation = RadioGroup.VERTICAL
                    // 10 dp padding on every side; the second group and the check box reuse the
                    // same value.
                    val odsadenie = dip(10)
                    setPadding(odsadenie, odsadenie, odsadenie, odsadenie)
                    dividerPadding = dip(100)
                    radioButton {
                        id = R.id.sortOrderWorld
                        text = activity.getString(R.string.sortOrderWorldText)
                        isChecked = sortWorldDate
                        // The listener only changes labels; the chosen sort key is not stored
                        // until the save handler reads rgWT. soA and soD are assigned further down
                        // in this same build, before the dialog can be clicked.
                        setOnClickListener {
                            (soA.element ?: throw UninitializedPropertyAccessException("lateinit property soA has not been initialized")).text =
                                activity.getString(R.string.sortOrderAscText)
                            (soD.element ?: throw UninitializedPropertyAccessException("lateinit property soD has not been initialized")).text =
                                activity.getString(R.string.sortOrderDescText)
                        }
                    }
                    radioButton {
                        id = R.id.sortOrderTime
                        text = activity.getString(R.string.sortOrderTimeText)
                        // Negating sortWorldDate makes exactly one of the two buttons start
                        // checked.
                        isChecked = !sortWorldDate
                        setOnClickListener {
                            (soA.element ?: throw UninitializedPropertyAccessException("lateinit property soA has not been initialized")).text =
                                activity.getString(R.string.sortOrderDateAscText)
                            (soD.element ?: throw UninitializedPropertyAccessException("lateinit property soD has not been initialized")).text =
                                activity.getString(R.string.sortOrderDateDescText)
                        }
                    }
                }
                view {
                    backgroundColor = Color.BLACK
                }.lparams(width = matchParent, height = dip(1))
                rgAD.element = radioGroup {
                    id = R.id.sortOrderAscGroup
                    orientation = RadioGroup.VERTICAL
                    val odsadenie = dip(10)
                    setPadding(odsadenie, odsadenie, odsadenie, odsadenie)
                    soA.element = radioButton {
                        id = R.id.sortOrderAsc
                        // The label follows the same sort key as the listeners, so the initial
                        // text matches what a click would set; for example, sortWorldDate false
                        // gives the date variants.
                        text = if (sortWorldDate)
                            activity.getString(R.string.sortOrderAscText)
                        else
                            activity.getString(R.string.sortOrderDateAscText)
                        // Checked when sortAscDesc is true; the descending button takes the
                        // negation.
                        isChecked = sortAscDesc
                    }
                    soD.element = radioButton {
                        id = R.id.sortOrderDesc
                        if (sortWorldDate)
                            text = activity.getString(R.string.sortOrderDescText)
                        else text = activity.getString(R.string.sortOrderDateDescText)
                        isChecked = !sortAscDesc
                    }
                }
                view {
                    backgroundColor = Color.BLACK
                }.lparams(width = matchParent, height = dip(1))
                // The check box itself is kept in cb; the save handler reads isChecked from it.
                cb.element = checkBox {
                    id = R.id.sortOrderDeleteWorld
                    text = activity.getString(R.string.sortOrderDeleteWorldText)
                    isChecked = sortDelFirst
                    val odsadenie = dip(10)
                    setPadding(odsadenie, odsadenie, odsadenie, odsadenie)
                }
            }
        }
    }
}
