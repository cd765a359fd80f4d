/*
 * Builds the main screen's view tree with the Anko DSL and ties it to the MainActivity it is
 * given. A drawer root holds a coordinator layout with a toolbar, and the toolbar's menu items
 * call back into the activity. Below the toolbar sits a column with a hidden search field, hidden
 * progress bars and status texts, a pull-to-refresh world list and a hidden banner. The activity's
 * listAdapter feeds the list, and its mMenu field receives the built menu. The search field's
 * listeners read mMenu, svety and aktualna_pozicia, and most views get ids so the rest of the
 * program can find them.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.view.MenuCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedAutoCompleteTextView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.support.v4.themedDrawerLayout

/**
 * Holds the activity so that menu clicks, the adapter and the menu field all refer to the same
 * MainActivity instance.
 */
class MainActivityUI(private val activity: MainActivity) : AnkoComponent<MainActivity>
{
    /**
     * Returns the DrawerLayout as the root. Everything else is nested inside it through the DSL
     * blocks, so the order of the blocks is the on-screen order.
     */
    override fun createView(ui: AnkoContext<MainActivity>): DrawerLayout = with (ui)
    {
        themedDrawerLayout(R.style.AppTheme2) {
            id = R.id.drawerLayout
            // The root has no parent layout here to supply params, so DrawerLayout params that
            // fill the window are set on it directly.
            layoutParams = DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                                                    )
            // Makes the root take the system window insets into account, so the content is not
            // drawn under the status bar.
            fitsSystemWindows = true
            backgroundColor = Color.BLACK

            coordinatorLayout {
                // The app bar and toolbar use overlay themes, so their text and icons follow those
                // styles rather than AppTheme2.
                themedAppBarLayout(R.style.AppTheme_AppBarOverlay) {
                    id = R.id.zakladnyAppBar
                    themedToolbar(R.style.AppTheme_PopupOverlay) {
                        setTitleTextColor(Color.WHITE)
                        id = R.id.zakladnyToolBar
                        setNavigationIcon(R.drawable.minecraft_backup_2_small)
                        title = resources.getString (R.string.app_name)

                        // "id" here is the toolbar's, Menu has no id
                        this.menu.apply {
                            id = R.id.hlavne_menu2
                            // Groups 0, 2, 3 and 7 and orders 0 to 7 fix the item order. Search
                            // and cancel share group 0, so no divider separates them.
                            this.add(0, R.id.menu_findWorld, 0, R.string.findText).apply {
                                // Search shows as a toolbar icon when there is room.
                                setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM)
                                setIcon(R.drawable.menu_search_icon)
                                // The listener returns whatever findWorld returns; a true result
                                // marks the click as handled.
                                setOnMenuItemClickListener { item -> this@MainActivityUI.activity.findWorld(item) }
                            }
                            // Cancel starts hidden while the search item is visible. The focus
                            // listener below flips the two once the search field loses focus.
                            this.add(0, R.id.menu_cancel_find, 1, R.string.cancel_find).apply {
                                setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM)
                                this.isVisible = false
                                setIcon(R.drawable.menu_close_icon)
                                setOnMenuItemClickListener { item -> this@MainActivityUI.activity.cancelFindWorld(item) }
                            }
                            this.add(2, R.id.sortSettings, 2, R.string.sortOption).apply {
                                    // WITH_TEXT without IF_ROOM or ALWAYS, so this item stays in
                                    // the overflow menu.
                                    setShowAsAction (MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                                    setOnMenuItemClickListener{this@MainActivityUI.activity.sortSettings() }
                                    // Sort starts both disabled and hidden, so it neither shows
                                    // nor reacts until both flags are turned on.
                                    this.isEnabled = false
                                    this.isVisible = false
                            }
                            this.add(3, R.id.menu_backup_all, 3, R.string.backupAllOption).apply {
                                setShowAsAction (MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                                setOnMenuItemClickListener{this@MainActivityUI.activity.backupAll() }
                                // Backup-all starts disabled and hidden, the same as sort.
                                this.isEnabled = false
                                this.isVisible = false
                            }

                            this.add(7, R.id.menu_about_app, 7, R.string.about_app_title).apply {
                                setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                                setOnMenuItemClickListener { this@MainActivityUI.activity.aboutApp() }
                            }

                            // The menu is published to the activity here, while it is being built.
                            // The focus listener uses safe calls on mMenu, so a null value there
                            // only skips the item updates.
                            this@MainActivityUI.activity.mMenu = this
                            // With dividers enabled, the overflow draws a line between items of
                            // different groups, so sort, backup-all and about each get their own
                            // section.
                            MenuCompat.setGroupDividerEnabled(this@MainActivityUI.activity.mMenu!!, true)
                        }

                        }.lparams(width = matchParent, height = dimen(R.dimen.abc_action_bar_default_height_material))

                    }.lparams(width = matchParent, height = wrapContent) {
                // Gives the app bar a ScrollingViewBehavior in its coordinator layout params.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

            orientPortr = true

            verticalLayout {
                id=R.id.container

                // The search field starts GONE, stays single-line, and has 15dp of padding above
                // and below (for example 30px each at density 2).
                themedAutoCompleteTextView(R.style.AppTheme2_AutoCompleteTextView) {
                    id = R.id.search_textview
                    textColor = Color.WHITE
                    hint = context.getString(R.string.findTextHint)
                    hintTextColor = Color.GRAY
                    visibility = View.GONE
                    setSingleLine()
                    setPadding(0,dip(15),0,dip(15))

                    // Only losing focus is handled: b is false when focus leaves the field.
                    // Gaining focus changes nothing here.
                    this.setOnFocusChangeListener { view, b ->

                        if (!b) {
                            view.visibility = View.GONE
                            // Hiding search and showing cancel means that, after the field closes,
                            // the toolbar offers cancel until something changes the items back.
                            this@MainActivityUI.activity.mMenu?.findItem(R.id.menu_findWorld)?.isVisible = false
                            this@MainActivityUI.activity.mMenu?.findItem(R.id.menu_cancel_find)?.isVisible = true

                            // The banner is shown again only when svety holds at least one world.
                            // With an empty list it keeps its current visibility.
                            if (svety.size > 0) {
                                val reklamaDole = this@MainActivityUI.activity.findViewById<View>(R.id.reklamaCelaHlavna)
                                reklamaDole?.visibility=View.VISIBLE
                                reklamaDole?.isEnabled=true

                            }
                        }
                    } //focus

                }.setOnItemClickListener { parent, view, position, id ->
                    val vybranyText = (view as TextView).text
                    svety.forEachIndexed { index, svet ->
                        if (vybranyText == "${svet.displayMeno} (${svet.adresar})") {
                            aktualna_pozicia = index
                            val imm = this@verticalLayout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // Toggling with zero flags flips the soft keyboard, which hides it
                            // when it is open as the suggestion is picked.
                            imm.toggleSoftInput(0, 0)
                            val nazov = svety[index].displayMeno
                            // SvetDetail receives the world's display name under "nazov" and its
                            // index in svety under "pozicia".
                            ui.ctx.startActivity<SvetDetail>("nazov" to nazov,"pozicia" to index)
                        }
                    }
                }

                horizontalProgressBar {
                    // A max of 100 makes progress a percentage; for example, setting progress to
                    // 40 fills 40% of the bar.
                    max = 100
                    id = R.id.detailProgress0
                    // These progress bars and status texts start GONE, so they take no space until
                    // shown.
                    visibility = View.GONE
                }.lparams(width = matchParent, height = wrapContent)

                textView {
                    id = R.id.detailText0
                    visibility = View.GONE
                    textColor = Color.YELLOW
                    backgroundColor = Color.BLACK

                }

                textView {
                    id = R.id.detailTextG
                    visibility = View.GONE
                    textColor = Color.YELLOW
                    backgroundColor = Color.BLACK

                }

                horizontalProgressBar {
                    max = 100
                    id = R.id.detailProgressD
                    visibility = View.GONE
                }.lparams(width = matchParent, height = wrapContent)

                textView {
                    id = R.id.detailTextD
                    visibility = View.GONE
                    textColor = Color.YELLOW
                    backgroundColor = Color.BLACK

                }

                textView {
                    id = R.id.detailText02
                    // Only this status text sets its own size of 15sp; the others keep the theme's
                    // default.
                    textSize=15f
                    visibility = View.GONE
                    textColor = Color.YELLOW
                    backgroundColor = Color.BLACK

                }

                horizontalProgressBar {
                    max = 100
                    id = R.id.detailProgress01
                    visibility = View.GONE
                }.lparams(width = matchParent, height = wrapContent)

                textView {
                    id = R.id.detailText01
                    visibility = View.GONE
                    textColor = Color.YELLOW
                    backgroundColor = Color.BLACK

                }


                // ***Recycler***
                swipeRefreshLayout {
                    id = R.id.swprl
                    // Nesting the list inside the SwipeRefreshLayout lets a pull-down gesture at
                    // the top of the list start a refresh.
                    recyclerView {
                        id = R.id.svetRecyclerView
                        // The adapter is taken from the activity when the view is built, so the
                        // list shows whatever that adapter holds.
                        adapter = this@MainActivityUI.activity.listAdapter
                        layoutManager = LinearLayoutManager(context)
                    }.apply {
                        // The size is given in dp and turned into pixels: 5dp is 10px at density
                        // 2.
                        setScrollBarSize(dip(5))
                        (layoutManager as LinearLayoutManager).isSmoothScrollbarEnabled = true
                    }
                }.lparams(width = matchParent, height =0 ){ weight=1f
                }

//***BANNER****
                verticalLayout {
                        id = R.id.reklamaCelaHlavna
                        visibility = View.GONE
                        view {
                            backgroundColor = Color.WHITE
                        }.lparams(width = matchParent, height = dip(1) )
                        view {
                            backgroundColor = Color.BLACK
                        }.lparams(width = matchParent, height = dip(2) )
                        textView(context.getString(R.string.avertText)) {
                            id=R.id.advertTextId
                            textColor = Color.YELLOW
                            backgroundColor = Color.BLACK
                        }

                        view {
                            backgroundColor = Color.BLACK
                        }.lparams(width = matchParent, height = dip(5) )
                        relativeLayout {
                            // The ad container's height comes from vratVyskuBannera, called with
                            // the activity and matchParent.
                            id=R.id.reklamaDole1
                        }.lparams(width = matchParent, height = vratVyskuBannera(this@MainActivityUI.activity, matchParent)){}
                }

            }.lparams( width=matchParent, height = wrapContent){
                // The top margin pushes the column below the toolbar by the action bar's default
                // height.
                topMargin=dimen(R.dimen.abc_action_bar_default_height_material)
            }

        }.lparams(width = matchParent, height = matchParent){}

    }
}
}
