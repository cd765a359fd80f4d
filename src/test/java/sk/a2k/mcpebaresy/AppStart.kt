// The app's start here (the host's part): `mvn -q test -Dtest=AppStart -Dapp.storage=DIR
// [-Dapp.sdcard=DIR2] [-Dapp.usb=DIR3]`. DIR is the device's primary shared storage (the game's
// files under Android/data/com.mojang.minecraftpe/files); the SD card and USB folders become
// removable volumes. The user presses OK on each dialog and grants each folder the app asks for;
// then the world list is printed as the screen shows it.
package sk.a2k.mcpebaresy

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        fun dir(key: String) = System.getProperty(key)?.takeIf { it.isNotBlank() && !it.startsWith("\${") }?.let { File(it) }
        val storage = dir("app.storage") ?: error("give -Dapp.storage=DIR")
        val activity = AppUser.startAndGrant(storage, dir("app.sdcard"), dir("app.usb"))
        println("Storages found: " + memAccess.filter { it.value.exists }.keys.joinToString())
        val adapter = activity.listAdapter
        println("Worlds: ${adapter.itemCount}")
        for (i in 0 until adapter.itemCount) println(row(activity, i))
    }

    companion object {
        /** One row of the list as the screen shows it: name | folder | last played | storages. */
        fun row(activity: MainActivity, position: Int): String {
            val holder = activity.listAdapter.createViewHolder(rcView!!, 0)
            activity.listAdapter.bindViewHolder(holder, position)
            val v = holder.itemView
            fun text(id: Int) = v.findViewById<TextView>(id).text.toString()
            val ikony = listOf(R.id.viewInternalIcon to Cloudy.EXTERNAL, R.id.viewSDCardIcon to Cloudy.SDCARD,
                R.id.viewUsbIcon to Cloudy.USBOTG).joinToString(" ") { (id, cloudy) ->
                val ikona = v.findViewById<ImageView>(id)
                val stav = when {
                    memAccess[cloudy]?.exists != true -> "absent"
                    !ikona.isEnabled -> "off"
                    (ikona.background as? ColorDrawable)?.color == Color.GREEN -> "current"
                    else -> "older"
                }
                "$cloudy:$stav"
            }
            return "${text(R.id.svetNazov)} | ${text(R.id.svetNazovAdresara)} | ${text(R.id.lastWorldTime)} | $ikony"
        }
    }
}
