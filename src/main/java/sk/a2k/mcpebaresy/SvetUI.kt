/*
 * Builds, with the Anko DSL, the view for one entry in the list of worlds. The entry is a rounded
 * card holding the world's name, its folder name, a hidden position field, an icon, a last-time
 * row and a row of five storage icons, followed by a black 3 dp strip. Each view gets an id so its
 * content can be set after the view is created. The click handler reads the name and the hidden
 * position back from those same views, so R.id.svetPozicia must hold an integer string before the
 * user can tap. A tap stores the position in aktualna_pozicia and opens SvetDetail with both
 * values as extras.
 */
package sk.a2k.mcpebaresy

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/***********************************************************************************************
* class SvetUI
* <p>Uživateľské rozhranie pre položky v prehľade svetov</p>
 * <p>Rozhranie má vzhľad:</p>
 *
 * +----------------------------------------------+
 * |             nazovSveta|icon Sveta            |
 * +----------------------------------------------+
 * |             cas behu svetu                   |
 * |             <ikony priecinkov>               |
 * |                                              |
 * +----------------------------------------------+
*
*/
class SvetUI: AnkoComponent<ViewGroup>  {
    /**
     * Silences the lint check that flags resource ids passed where a colour int is expected; every
     * colour set below comes from Color.rgb or Color.BLACK.
     */
    @SuppressLint("ResourceAsColor")
    override fun createView(ui: AnkoContext<ViewGroup>): View {
            // with(ui) makes the AnkoContext the receiver, so the outer linearLayout becomes the
            // root and is the View that createView returns.
            return with(ui){
                linearLayout {
                    padding = dip(5)

                    cardView {
                        radius = 30.0f
                        // Gives the card an id of its own, separate from the ids of the views
                        // inside it.
                        id = R.id.karticka

                        // The listener's receiver is this card, so each find below searches only
                        // this card's children and reads this entry's name and position, not
                        // another entry's.
                        setOnClickListener {
                            // Taps are ignored while aca.beziRefresh is true.
                            if (!(aca.beziRefresh)) {
                                val nazovSveta = find<TextView>(R.id.svetNazov).text.toString()
                                // Integer.parseInt throws NumberFormatException if the hidden
                                // field is empty or not numeric; for example, the text "3" gives
                                // position 3.
                                val pozicia = Integer.parseInt(find<TextView>(R.id.svetPozicia).text.toString())
                                // Runs before startActivity, so aktualna_pozicia already holds the
                                // tapped position when SvetDetail is launched.
                                aktualna_pozicia = pozicia
                                // Passes the extras "nazov" as a String and "pozicia" as an Int.
                                startActivity<SvetDetail>("nazov" to  nazovSveta, "pozicia" to pozicia)
                            }
                        }
                        linearLayout {
                            val obrazok =
                                ResourcesCompat.getDrawable(resources, R.drawable.border, null)
                            background = obrazok
                            // the grey fill goes into the border drawable, so the border stays
                            (obrazok as? GradientDrawable)?.setColor(Color.rgb(160, 160, 160))

                            // A column with three rows: the header with name and icon, the time
                            // row and the storage-icon row.
                            verticalLayout {
                                linearLayout{
                                    verticalLayout {
                                        textView {
                                            id = R.id.svetNazov
                                            textSize = 28f
                                            // Long world names wrap onto at most two lines.
                                            maxLines = 2
                                        }

                                        textView {
                                            id = R.id.svetNazovAdresara
                                            textSize = 15f
                                        }

                                        textView {
                                            id = R.id.svetPozicia
                                            // GONE takes no space on screen; the view only carries
                                            // the position that the click handler parses.
                                            setVisibility(View.GONE)
                                        }
                                    }.lparams {
                                        // A width of 0 with weight 3 against the icon box's weight
                                        // 1.2 splits the header width 3 / 4.2, about 71 % text and
                                        // 29 % icon.
                                        width = dip(0)
                                        height = wrapContent
                                        weight = 3.0f
                                    }

                                    relativeLayout {
                                        // Uses the same grey 160,160,160 as the card's fill, so
                                        // the icon box does not stand out from the card.
                                        backgroundColor = Color.rgb(160, 160, 160)

                                        cardView {
                                            radius = 20.0f
                                            backgroundColor = Color.rgb(160, 160, 160)

                                            imageView {
                                                id = R.id.iconWorld
                                                // A 120 × 70 dp icon; CardView is a FrameLayout,
                                                // which is why FrameLayout params are used here and
                                                // why the cast on the next line holds, with
                                                // Gravity.END pushing the icon to the right.
                                                layoutParams = FrameLayout.LayoutParams( dip(120), dip(70))
                                                (this.layoutParams as (FrameLayout.LayoutParams)).gravity = Gravity.END
                                            }
                                        }.lparams {
                                            width = wrapContent
                                            height = wrapContent
                                            // ALIGN_PARENT_RIGHT keeps the icon card at the right
                                            // edge of its weighted box.
                                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                            padding = dip(5)
                                        }

                                    }.lparams {
                                        width =dip(0)
                                        height = wrapContent
                                        weight = 1.2f
                                        gravity = Gravity.END
                                    }

                                }.lparams {
                                    width = matchParent
                                    height = wrapContent
                                }

                                //riadok s časom sveta
                                linearLayout {
                                    // The label comes from string resources; the TextView next to
                                    // it stays empty until text is set through R.id.lastWorldTime.
                                    val casovyRetazec =
                                        context.getString(R.string.lastWorldTimeText)
                                    textView {
                                        text = casovyRetazec
                                    }
                                    textView {
                                        id = R.id.lastWorldTime
                                    }
                                }.lparams {
                                    width = matchParent
                                    height = wrapContent
                                }

                                //riadok s ikonami úložísk oddelenými medzerami
                                linearLayout {
                                    // An id for the whole icon row, so it can be found as one
                                    // view.
                                    id = R.id.obrazkyVedlaSeba
                                    padding = dip(4)

                                    // Five 50 dp icons sit in rounded cards: internal memory, SD
                                    // card, USB OTG, Google Drive and Dropbox. Each has its own id
                                    // so its image can be replaced on its own, for example with
                                    // setCrossIcon.
                                    cardView {
                                        radius = 30.0f
                                        imageView {
                                            id = R.id.viewInternalIcon
                                            imageResource = R.drawable.internal_memory_icon_small_selector
                                        }.lparams {
                                            width = dip(50)
                                            height = dip(50)
                                        }
                                    }
                                    // An empty layout 5 dp wide acts as the gap between two icons,
                                    // as at the next three gaps; five icons and four gaps take 5 ×
                                    // 50 + 4 × 5 = 270 dp, plus 8 dp of row padding.
                                    linearLayout() {
                                    }.lparams {
                                        width = dip(5)
                                        height = wrapContent
                                    }
                                    cardView {
                                        radius = 30.0f
                                        imageView {
                                            id = R.id.viewSDCardIcon
                                            imageResource = R.drawable.sdcard_icon_small_selector
                                        }.lparams {
                                            width = dip(50)
                                            height = dip(50)
                                        }
                                    }

                                    linearLayout() {
                                    }.lparams {
                                        width = dip(5)
                                        height = wrapContent
                                    }

                                    cardView {
                                        radius = 30.0f
                                        imageView {
                                            id = R.id.viewUsbIcon
                                            imageResource = R.drawable.usb_otg_icon_small_selector
                                        }.lparams {
                                            width = dip(50)
                                            height = dip(50)
                                        }
                                    }

                                    linearLayout() {
                                    }.lparams {
                                        width = dip(5)
                                        height = wrapContent
                                    }

                                    cardView {
                                        radius = 30.0f
                                        imageView {
                                            id = R.id.viewGoogleIcon
                                            imageResource = R.drawable.google_drive_icon_small_selector
                                        }.lparams {
                                            width = dip(50)
                                            height = dip(50)
                                        }
                                    }

                                    linearLayout() {
                                    }.lparams {
                                        width = dip(5)
                                        height = wrapContent
                                    }

                                    cardView {
                                        radius = 30.0f
                                        imageView {
                                            id = R.id.viewDropboxIcon
                                            imageResource = R.drawable.drop_box_icon_small_selector
                                        }.lparams {
                                            width = dip(50)
                                            height = dip(50)
                                        }
                                    }
                                }.lparams {
                                    width = matchParent
                                    height = wrapContent
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                        }.lparams {
                            width = matchParent
                            // Height wraps the content, so the card grows when the name takes two
                            // lines.
                            height = FrameLayout.LayoutParams.WRAP_CONTENT
                            padding = dip(5)
                        }
                        layoutParams = FrameLayout.LayoutParams(matchParent, FrameLayout.LayoutParams.WRAP_CONTENT)
                    }.lparams {
                        width = matchParent
                        height = FrameLayout.LayoutParams.WRAP_CONTENT
                    }

                    this.lparams {
                        width = matchParent
                        height = wrapContent
                    }

                    //oddeľovacia čiara pod položkou
                    view {
                        backgroundColor = Color.BLACK
                    }.lparams {
                        width = matchParent
                        // A 3 dp strip set below each card marks where one entry ends and the next
                        // begins.
                        height = dip(3)
                    }
                }
            }
        }
}
