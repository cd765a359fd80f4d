/*
 * Builds, in code with Anko, the whole view tree that SvetDetail shows: a fixed-height toolbar, a
 * scrolling column of rounded cards, and a bottom strip with a yellow text line and a container
 * whose height comes from vratVyskuBannera. The first card holds header texts, an overall status
 * value and a delete button. Storage cards follow: the Cloudy.EXTERNAL card is always built, while
 * SDCARD and USBOTG cards appear only when their memAccess record reports exists. While each
 * storage card is built, its status text, path text, backup button, progress bar, progress text
 * and list button are stored in the activity's maps under that card's Cloudy key. Those map
 * entries therefore exist only after createView has run, and only for cards that were built.
 */
package sk.a2k.mcpebaresy

import android.graphics.Color
import android.graphics.Color.BLACK
import android.graphics.Color.WHITE
import android.graphics.Color.YELLOW
import android.graphics.Typeface
import android.view.Gravity
import android.view.View

import com.google.android.material.appbar.AppBarLayout

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.design.themedCoordinatorLayout

/**
 * Holds the activity so the builder can write view references into its maps while the tree is
 * being created; the AnkoContext passed to createView is only used as the builder receiver.
 */
class SvetDetailUI(private val svetDetailActivity: SvetDetail): AnkoComponent<SvetDetail> {

    /**
     * with(ui) returns the last expression, the themed coordinator, which becomes the root view;
     * every map registration below happens during this single call, in the order the cards are
     * declared.
     */
    override fun createView(ui: AnkoContext<SvetDetail>) = with(ui) {
        // The theme applies to this subtree only, and fitsSystemWindows lets the root take system
        // window insets into account.
        themedCoordinatorLayout(R.style.AppTheme2) {
            fitsSystemWindows = true
            // An inner coordinator holds the app bar and the main column as siblings; the column
            // is pushed down by a top margin equal to the app bar height rather than by a
            // scrolling behavior on the column itself.
            coordinatorLayout {
                themedAppBarLayout(R.style.AppTheme_AppBarOverlay) {
                    id = R.id.detailAppBar
                    themedToolbar(R.style.AppTheme_PopupOverlay) {
                        id = R.id.detailToolBar
                        // White title text against the app bar, which is fixed at 56dp below; the
                        // column's topMargin of dip(56) at the end must stay equal to this height
                        // or content will overlap or leave a gap.
                        setTitleTextColor(WHITE)
                    }
                }.lparams(matchParent, dip(56)) { behavior = AppBarLayout.ScrollingViewBehavior() }
                // Set after the app bar block but still on the inner coordinator, because this
                // refers to the coordinator here; it paints the area behind the column black.
                backgroundColor = BLACK

                verticalLayout {
                    scrollView {
                        // Turning fading off and setting a zero fade duration keeps the scrollbar
                        // visible all the time instead of hiding it after scrolling stops.
                        isScrollbarFadingEnabled = false
                        setScrollBarFadeDuration(0)
                        backgroundColor = BLACK
                        // The only child of the ScrollView; every card and spacer below is stacked
                        // in this vertical list, so the scroll view can scroll the whole set as
                        // one block.
                        verticalLayout {
                            padding = dip(3)
                            id = R.id.detailSvetActivity

                            // Card corner radius passed straight to CardView, which takes pixels,
                            // so unlike the dip() sizes it is not scaled by density: 30px is 15dp
                            // at density 2.0 but 10dp at 3.0.
                            val polomerRohov = 30F
                            // dip() converts dp to pixels for the current display; at density 2.0
                            // each icon becomes 100 by 100 pixels.
                            val iconWidth = dip(50)
                            val iconHeight = dip(50)
                            // Used as the width of an empty spacer between each storage icon and
                            // its label, not as a card size.
                            val sizeCardView = dip(15)

                            cardView {
                                radius = polomerRohov
                                verticalLayout {
                                    padding = dip(5)
                                    // The grey background is set on the inner layout, so with the
                                    // 30px radius only the card's own clipping rounds the corners.
                                    backgroundColor = Color.rgb(160, 160, 160)
                                    // No text is set for this and the next view here; they are
                                    // left empty with ids for lookup.
                                    textView {
                                        id = R.id.detailSvetNazov
                                        textSize = 28f
                                        typeface = Typeface.DEFAULT_BOLD
                                        textColor = BLACK
                                    }
                                    textView {
                                        id = R.id.detailSvetAdresar
                                        textSize = 15f
                                        typeface = Typeface.DEFAULT_BOLD
                                        textColor = BLACK
                                    }
                                    // A one-pixel-tall (1dp) black rule separating the header
                                    // texts from the time and status rows.
                                    view {
                                        backgroundColor = BLACK
                                    }.lparams(width = matchParent, height = dip(1))
                                    linearLayout {
                                        textView {
                                            text = this.context.getString(R.string.lastWorldTimeText)
                                        }
                                        // Value half of a label/value row; it starts empty and has
                                        // an id so it can be found by id.
                                        textView {
                                            id = R.id.lastWorldTime
                                        }
                                    }
                                    linearLayout {
                                        textView {
                                            id = R.id.detailBackupStatus
                                            setText(R.string.overallBackupStatus)
                                        }
                                        // Holds the overall status value; the reference goes into
                                        // celkovyStavZalohText, not into the per-storage maps used
                                        // by the cards below, and the text starts empty.
                                        textView {
                                            id = R.id.detailBackupStatusValue
                                            celkovyStavZalohText = this
                                            text = ""
                                        }
                                    }

                                    // Right padding of 30dp widens the button on its text side;
                                    // gravity END in the parent vertical layout pins it to the
                                    // right edge.
                                    button(this.context.getString(R.string.deleteWorldButton)) {
                                        rightPadding = dip(30)
                                        id = R.id.deleteWorldId
                                    }.lparams { gravity = Gravity.END; width = wrapContent }


                                }.lparams {
                                    width = matchParent
                                }

                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }

                            // A 3dp black spacer between cards; the same spacer pattern precedes
                            // the optional SDCARD and USBOTG cards so cards keep equal gaps
                            // whichever of them are present.
                            view {
                                backgroundColor = BLACK
                            }.lparams {
                                width = matchParent
                                height = dip(3)
                            }

                            // This storage card is built unconditionally, so the maps always get a
                            // Cloudy.EXTERNAL entry, even though the SDCARD and USBOTG entries may
                            // be missing.
                            cardView {
                                radius = polomerRohov
                                verticalLayout {
                                    padding = dip(5)
                                    backgroundColor = Color.rgb(160, 160, 160)
                                    linearLayout {
                                        // The icon is drawn from a selector drawable, so its image
                                        // can follow the view state; the size is fixed by
                                        // iconWidth and iconHeight.
                                        imageView {
                                            id = R.id.viewInternalIcon2
                                            imageResource = R.drawable.internal_memory_icon_small_selector
                                        }.lparams {
                                            width = iconWidth; height = iconHeight; }
                                        // Empty layout used purely as a horizontal gap of
                                        // sizeCardView between icon and label.
                                        verticalLayout {
                                        }.lparams {
                                            width = sizeCardView; height = wrapContent; }
                                        textView {
                                            // The label shows the string form of Cloudy.EXTERNAL,
                                            // so changing that value's toString changes what the
                                            // user sees.
                                            text = Cloudy.EXTERNAL.toString()
                                            textSize = 18f; typeface = Typeface.DEFAULT_BOLD
                                            // Gravity centers the text vertically inside its
                                            // matchParent height, lining it up with the 50dp icon
                                            // in the same row.
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.lparams { width = wrapContent; height = matchParent }
                                    }.lparams {
                                        width = matchParent
                                    }
                                    linearLayout {
                                        textView {
                                            id = R.id.detailBackupStatusInternal
                                            setText(R.string.backupStatus)
                                        }
                                        textView {
                                            id = R.id.detailBackupStatusInternalValue
                                            // Registers this empty value view under
                                            // Cloudy.EXTERNAL in stavZalohText, so it can be
                                            // reached by storage key rather than only by id.
                                            svetDetailActivity.stavZalohText[Cloudy.EXTERNAL] = this
                                            text = ""
                                        }
                                    }

                                    textView {
                                        setText(R.string.imHead)
                                    }
                                    // An empty, id-less TextView created inline; the only way to
                                    // reach it afterwards is through zalohyCesta[Cloudy.EXTERNAL].
                                    svetDetailActivity.zalohyCesta[Cloudy.EXTERNAL] = textView()
                                    button {
                                        id = R.id.detailTlacitkoIP
                                        // The button is stored before its text is set; the order
                                        // inside the block does not matter, since the map holds
                                        // the view itself.
                                        svetDetailActivity.tlacitkoZalohovat[Cloudy.EXTERNAL] = this
                                        text = this.context.getString(R.string.tlacitkoIPmeno)
                                    }.lparams { gravity = Gravity.END; width = wrapContent }

                                    // Starts hidden with max 100, so progress is on a 0 to 100
                                    // scale: a progress of 25 fills a quarter of the bar once it
                                    // is made visible.
                                    svetDetailActivity.priebehZalohProgress[Cloudy.EXTERNAL] = horizontalProgressBar {
                                        id = R.id.detailProgress1
                                        visibility = View.GONE
                                        max = 100
                                    }.lparams(width = matchParent, height = wrapContent)

                                    // A hidden text line that goes with the progress bar above,
                                    // also reachable through priebehZalohText under the same key.
                                    svetDetailActivity.priebehZalohText[Cloudy.EXTERNAL] = textView() {
                                        id = R.id.detailSvetAktual
                                        visibility = View.GONE
                                    }

                                    // An empty 3dp spacer inside the card, with no background, so
                                    // the card's grey shows through.
                                    view {
                                    }.lparams {
                                        width = matchParent
                                        height = dip(3)
                                    }

                                    // The list button sits inside its own coordinator so that
                                    // gravity END places it at the right edge of a full-width row.
                                    coordinatorLayout {
                                        button(R.string.tlacitkoZoznamZalohNazov) {
                                            id = R.id.detailTlacitkoZoznamIP
                                            svetDetailActivity.tlacitkoZoznamZaloh[Cloudy.EXTERNAL] = this }.lparams { gravity = Gravity.END; width = wrapContent }
                                    }

                                }.lparams {
                                    width = matchParent
                                }

                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }

                            // memAccess[...] gives null when there is no SDCARD entry; ?. then
                            // yields null and !! throws NullPointerException, so memAccess must
                            // hold an SDCARD record before createView runs.
                            val accessRecord = memAccess[Cloudy.SDCARD]
                            // When exists is false, none of this block runs: no spacer, no card,
                            // and no Cloudy.SDCARD entries in any of the activity's maps, so
                            // readers of those maps must handle a missing key.
                            if (accessRecord?.exists!!) {
                                view {
                                }.lparams {
                                    width = matchParent
                                    height = dip(3)
                                }

                                cardView {
                                    radius = polomerRohov
                                    verticalLayout {
                                        padding = dip(5)
                                        backgroundColor = Color.rgb(160, 160, 160)
                                        linearLayout {
                                            imageView {
                                                id = R.id.viewSDCardIcon2
                                                imageResource = R.drawable.sdcard_icon_small_selector
                                            }.lparams {
                                                width = iconWidth; height = iconHeight; }
                                            // Same sizeCardView gap as in the EXTERNAL card,
                                            // written on one line.
                                            verticalLayout { }.lparams { width = sizeCardView; height = wrapContent; }
                                            textView {
                                                text = Cloudy.SDCARD.toString()
                                                textSize = 18f; typeface = Typeface.DEFAULT_BOLD
                                                gravity = Gravity.CENTER_VERTICAL }.lparams { width = wrapContent; height = matchParent }
                                        }.lparams { width = matchParent }
                                        linearLayout {
                                            textView {
                                                id = R.id.detailBackupStatusSD
                                                setText(R.string.backupStatus)
                                            }
                                            textView {
                                                id = R.id.detailBackupStatusSDValue
                                                // Same registration pattern as EXTERNAL, keyed by
                                                // Cloudy.SDCARD; ids here differ
                                                // (detailBackupStatusSDValue) so lookups by id do
                                                // not collide with the other cards.
                                                svetDetailActivity.stavZalohText[Cloudy.SDCARD] = this
                                                text = ""
                                            }
                                        }

                                        textView { setText(R.string.sdHead) }
                                        // Path view for the SD card, reachable only through
                                        // zalohyCesta[Cloudy.SDCARD].
                                        svetDetailActivity.zalohyCesta[Cloudy.SDCARD] = textView()
                                        button {
                                            id = R.id.detailTlacitkoSD
                                            svetDetailActivity.tlacitkoZalohovat[Cloudy.SDCARD] = this
                                            text = this.context.getString(R.string.tlacitkoSDmeno)
                                        }.lparams {
                                            gravity = Gravity.END; width = wrapContent; }

                                        // Second progress bar, with its own id detailProgress2;
                                        // hidden with max 100 like the first.
                                        svetDetailActivity.priebehZalohProgress[Cloudy.SDCARD] = horizontalProgressBar {
                                            id = R.id.detailProgress2
                                            visibility = View.GONE
                                            max = 100
                                        }.lparams(width = matchParent, height = wrapContent)

                                        // Hidden text under the SD progress bar, with id
                                        // detailSvetAktual2 to keep it distinct from the EXTERNAL
                                        // card's detailSvetAktual.
                                        svetDetailActivity.priebehZalohText[Cloudy.SDCARD] = textView() {
                                            id = R.id.detailSvetAktual2
                                            visibility = View.GONE
                                        }

                                        view { }.lparams { width = matchParent; height = dip(3); }

                                        // Right-aligned list button for the SD card, wrapped like
                                        // the EXTERNAL one and stored under Cloudy.SDCARD.
                                        coordinatorLayout {
                                            button(R.string.tlacitkoZoznamZalohNazov) {
                                            id = R.id.detailTlacitkoZoznamSD
                                            svetDetailActivity.tlacitkoZoznamZaloh[Cloudy.SDCARD] = this }.lparams { gravity = Gravity.END
                                                width = wrapContent } }

                                    }

                                }.lparams { width = matchParent; height = wrapContent }
                            } //end of sdcard view

                            // getValue requires a USBOTG entry in memAccess and fails on an absent
                            // key instead of returning null; unlike the SDCARD lookup, the record
                            // here is non-null.
                            val accessRecordOTG = memAccess.getValue(Cloudy.USBOTG)
                            // The USB card and its map entries exist only when this record reports
                            // exists; otherwise the column ends after the SDCARD or EXTERNAL card.
                            if (accessRecordOTG.exists) {
                                view {
                                }.lparams {
                                    width = matchParent
                                    height = dip(3)
                                }

                                cardView {
                                    radius = polomerRohov
                                    verticalLayout {
                                        padding = dip(5)
                                        backgroundColor = Color.rgb(160, 160, 160)
                                        linearLayout {
                                            imageView {
                                                id = R.id.viewUsbKeyIcon2
                                                // Selector drawable for the USB icon, sized like the
                                                // other storage icons so the three cards line up.
                                                imageResource = R.drawable.usb_otg_icon_small_selector
                                            }.lparams { width = iconWidth; height = iconHeight; }
                                            verticalLayout { }.lparams {
                                                width = sizeCardView
                                                height = wrapContent
                                            }
                                            textView {
                                                // Label text comes from Cloudy.USBOTG's string form,
                                                // as in the other storage cards.
                                                text = Cloudy.USBOTG.toString()
                                                textSize = 18f; typeface = Typeface.DEFAULT_BOLD
                                                gravity = Gravity.CENTER_VERTICAL }.lparams {
                                                width = wrapContent; height = matchParent }
                                        }.lparams { width = matchParent }
                                        linearLayout {
                                            textView {
                                                id = R.id.detailBackupStatusUsb
                                                setText(R.string.backupStatus)
                                            }
                                            textView {
                                                id = R.id.detailBackupStatusUsbValue
                                                // Status value registered under Cloudy.USBOTG; its
                                                // text starts empty.
                                                svetDetailActivity.stavZalohText[Cloudy.USBOTG] = this
                                                text = ""
                                            }
                                        }

                                        textView { setText(R.string.usbKeyHead) }
                                        // Path view for USB, reachable only through
                                        // zalohyCesta[Cloudy.USBOTG].
                                        svetDetailActivity.zalohyCesta[Cloudy.USBOTG] = textView()
                                        button {
                                            id = R.id.detailTlacitkoUsb
                                            svetDetailActivity.tlacitkoZalohovat[Cloudy.USBOTG] = this
                                            text = this.context.getString(R.string.tlacitkoUsbKeyMeno)
                                        }.lparams {
                                            gravity = Gravity.END
                                            width = wrapContent; }

                                        // Third progress bar, id detailProgress3, hidden and on
                                        // the 0 to 100 scale.
                                        svetDetailActivity.priebehZalohProgress[Cloudy.USBOTG] = horizontalProgressBar {
                                            id = R.id.detailProgress3
                                            visibility = View.GONE
                                            max = 100
                                        }.lparams(width = matchParent, height = wrapContent)

                                        // Hidden progress text for USB, id detailSvetAktual3.
                                        svetDetailActivity.priebehZalohText[Cloudy.USBOTG] = textView() {
                                            id = R.id.detailSvetAktual3
                                            visibility = View.GONE
                                        }

                                        view {
                                        }.lparams { width = matchParent; height = dip(3) }

                                        // USB list button, right-aligned and stored under
                                        // Cloudy.USBOTG.
                                        coordinatorLayout {
                                            button(R.string.tlacitkoZoznamZalohNazov) {
                                            id = R.id.detailTlacitkoZoznamUsb
                                            svetDetailActivity.tlacitkoZoznamZaloh[Cloudy.USBOTG] = this }.lparams {
                                                gravity = Gravity.END; width = wrapContent } }
                                    }
                                }.lparams {
                                    width = matchParent
                                    height = wrapContent
                                }
                            } //end of usb view

                        } //end of outer linear layout

                    }.lparams(width = matchParent, height = 0, weight = 1F)

                    // A one-dp white line and a two-dp black gap below the scroll area mark where
                    // the fixed bottom strip begins; the scroll view's height of 0 with weight 1
                    // makes it take whatever height this strip leaves.
                    view {
                        backgroundColor = WHITE
                    }.lparams {
                        width = matchParent
                        height = dip(1)
                    }
                    view {
                        backgroundColor = BLACK
                    }.lparams {
                        width = matchParent
                        height = dip(2)
                    }
                    // Yellow text on black shown below the scroll area; it does not scroll with
                    // the cards.
                    textView {
                        id = R.id.advertTextId
                        textColor = YELLOW
                        backgroundColor = BLACK
                        text = this.context.getString(R.string.avertText)
                    }
                    // A 5dp black gap between the text line and the container below.
                    view {
                        backgroundColor = BLACK
                    }.lparams {
                        width = matchParent
                        height = dip(5)
                    }
                    // Empty black container with an id; its height is whatever vratVyskuBannera
                    // returns for this activity with matchParent as the second argument, and the
                    // weighted scroll view above shrinks to fit that height.
                    relativeLayout {
                        id = R.id.reklamaDole2
                        backgroundColor = BLACK
                    } .lparams(
                        width = matchParent,
                        height = vratVyskuBannera(svetDetailActivity, matchParent))
                }.lparams(
                    width = matchParent,
                    height = matchParent) {
                    // Offsets the main column by the app bar's 56dp so the first card starts just
                    // below the toolbar; both values must change together.
                    topMargin = dip(56)
                        } }.lparams(width = matchParent, height = matchParent) } }
}
