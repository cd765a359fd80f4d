/*
 * Feeds a RecyclerView with rows describing worlds (Svet), each built by SvetUI and filled in by
 * the holder's bindItems. Every bind sets the texts, the world icon and the last-played time, then
 * resets the five storage icons to a grey, disabled default. It then enables icons whose storage
 * has backups, turning one green when its newest backup matches the world's newest time. Finally
 * it marks storages whose memAccess entry reports not existing. The reset must come before the
 * other two passes because holders are recycled and would otherwise keep the previous row's
 * colours and states.
 */
package sk.a2k.mcpebaresy

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import org.jetbrains.anko.AnkoContext

/**
 * DiffCallback decides which rows changed when a new list is submitted, and rows are read back
 * through getItem.
 */
class SvetListAdapter : ListAdapter<Svet,SvetListAdapter.SvetViewHolderLA>(DiffCallback()) {
    class SvetViewHolderLA(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder by id in the view that SvetUI creates; only the two
         * name fields are accessed null-safely below.
         */
        private val svetNazov = itemView.findViewById<TextView>(R.id.svetNazov)
        private val svetNazovAdresara = itemView.findViewById<TextView>(R.id.svetNazovAdresara)
        private val pozicia = itemView.findViewById<TextView>(R.id.svetPozicia)
        private val internalIkona = itemView.findViewById<ImageView>(R.id.viewInternalIcon)
        private val sdcardIkona = itemView.findViewById<ImageView>(R.id.viewSDCardIcon)
        private val otgIkona = itemView.findViewById<ImageView>(R.id.viewUsbIcon)
        private val googleIkona = itemView.findViewById<ImageView>(R.id.viewGoogleIcon)
        private val dropboxIkona = itemView.findViewById<ImageView>(R.id.viewDropboxIcon)

        private val poslednyCas = itemView.findViewById<TextView>(R.id.lastWorldTime)
        private val ikona = itemView.findViewById<ImageView>(R.id.iconWorld)

        /**
         * Baseline look for a storage icon: its resource, a grey 160/160/160 background and
         * disabled.
         */
        private fun setDefaultIcon(i: ImageView, res: Int) {
            i.setImageResource(res)
        
            i.setBackgroundColor(Color.rgb(160, 160, 160))
            i.isEnabled=false
        }
        
        /**
         * A null item leaves every view as it was.
         */
        fun bindItems(s: Svet?, position: Int) {
            if (s != null) {
                svetNazov?.also{
                    // SPANNABLE keeps any styling spans in displayMeno.
                    it.setText(s.displayMeno, TextView.BufferType.SPANNABLE)
                    it.isEnabled=s.existuje
                }
                svetNazovAdresara?.also{
                    it.text = s.adresar
                    it.isEnabled=s.existuje
                }
                // Cleared to null when there is no icon, so a recycled row never shows the
                // previous world's picture. decodeByteArray also yields null for bytes it cannot
                // decode.
                if (s.iconWorld != null) {
                    this.ikona.setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            s.iconWorld, 0,
                            s.iconWorld!!.size
                        )
                    )
                } else this.ikona.setImageBitmap(null)
                // A missing world shows a red notice instead of a time; an existing one gets
                // newestTime in medium date and time style for the default locale.
                if (s.existuje) {
                    this.poslednyCas.text =
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(s.newestTime)
                    this.poslednyCas.setTextColor(Color.BLACK)
                } else {
                    this.poslednyCas.text = itemView.context.getString(R.string.worldNotExists)
                    this.poslednyCas.setTextColor(
                        Color.RED
                    )
                }
                // Shows the zero-based adapter position.
                pozicia.text = position.toString()
                setDefaultIcon(internalIkona,R.drawable.internal_memory_icon_small_selector)
                setDefaultIcon(sdcardIkona,R.drawable.sdcard_icon_small_selector)
                setDefaultIcon(otgIkona,R.drawable.usb_otg_icon_small_selector)
                setDefaultIcon(googleIkona,R.drawable.google_drive_icon_small_selector)
                setDefaultIcon(dropboxIkona,R.drawable.drop_box_icon_small_selector)

                // Each entry is a storage and its backups. An icon is enabled only if it has
                // backups, and it turns green when its newestTime equals the world's. For example,
                // with the world at 500, EXTERNAL at 500 is green and SDCARD at 400 stays grey.
                // Keys outside the five handled ones are ignored.
                s.zalohy.forEach{
                    val maZalohy = it.value.backupy.isNotEmpty()
                    val farba =
                            if (it.value.newestTime==s.newestTime)
                            // vyzeleneme to
                            Color.GREEN
                        else
                            Color.rgb(160, 160, 160)
                    when (it.key) {
                        Cloudy.EXTERNAL -> {
                            internalIkona.isEnabled=maZalohy
                            internalIkona.setBackgroundColor(farba)
                        }
                        Cloudy.SDCARD -> {
                            sdcardIkona.isEnabled=maZalohy
                            sdcardIkona.setBackgroundColor(farba)
                        }
                        Cloudy.USBOTG -> {
                            otgIkona.isEnabled=maZalohy
                            otgIkona.setBackgroundColor(farba)
                        }
                        Cloudy.GOOGLE -> {
                            googleIkona.isEnabled=maZalohy
                            googleIkona.setBackgroundColor(farba)
                        }
                        Cloudy.DROPBOX -> {
                            dropboxIkona.isEnabled=maZalohy
                            dropboxIkona.setBackgroundColor(farba)
                        }
                        else -> {
                        }
                    }
                }
                // Ikony ulozisk, ktore nemame k dispozicii, oznacime sivou ikonou s krizikom.
                val tempMapa=memAccess.filterNot{it.value.exists}
                // Runs after the backup pass, so the cross icon is the last thing set on an
                // unavailable storage's view.
                tempMapa.keys.forEach{
                    when(it)
                    {
                        Cloudy.EXTERNAL -> {
                            internalIkona.setCrossIcon(itemView.resources,
                                itemView.context,R.drawable.internal_memory_small_grey)
                        }
                        Cloudy.SDCARD -> {
                            sdcardIkona.setCrossIcon(itemView.resources,
                                itemView.context,R.drawable.sdcard_icon_small_grey)
                        }
                        Cloudy.USBOTG -> {
                            otgIkona.setCrossIcon(itemView.resources,
                                itemView.context,R.drawable.usb_otg_small_grey)
                        }
                        Cloudy.GOOGLE -> {
                            googleIkona.setCrossIcon(itemView.resources,
                                itemView.context,R.drawable.google_drive_icon_small_grey)
                        }
                        Cloudy.DROPBOX -> {
                            dropboxIkona.setCrossIcon(itemView.resources,
                                itemView.context,R.drawable.dropbox_icon_small_grey)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Set on every bind from svety.size rather than the adapter's own item count, and read only by
     * the log line.
     */
    private var latestSize:Int=0
    override fun onBindViewHolder(holder: SvetViewHolderLA, position: Int) {
        latestSize=svety.size
        logD( "SvetAdapter, getItemCount() = $latestSize, position=$position")
        holder.bindItems(getItem(position),position)
    }

    /**
     * There is a single view type, so every holder wraps a fresh SvetUI view inflated against the
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SvetViewHolderLA {
        return SvetViewHolderLA(SvetUI().createView(AnkoContext.create(parent.context,parent)))
    }
}
