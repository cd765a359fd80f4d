/*
 * Labels the backup text view with the given Svet's display name.
 */
package sk.a2k.mcpebaresy

import android.widget.TextView

suspend fun setBakTextFromSvet(bakText: TextView, svet: Svet) {
    bakText.text = svet.displayMeno
}
