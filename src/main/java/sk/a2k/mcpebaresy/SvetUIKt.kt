/*
 * Draws an icon resource over a grey background, crosses it out corner to corner with two black
 * lines and shows the result in this ImageView.
 */
package sk.a2k.mcpebaresy

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import org.jetbrains.anko.dip

/**
 * <p>Nastavenie ikony prečiarknutej krížom na sivom pozadí</p>
 */
fun ImageView.setCrossIcon (resources: Resources, context:Context, resourcesID:Int) {
    // resourcesID must decode to a bitmap; decodeResource returns null otherwise, and the next
    // line would then fail on .width.
    var dekodovanaIkona = BitmapFactory.decodeResource(resources, resourcesID)

    // An ARGB_8888 bitmap the size of the icon; the grey fill shows through the icon's transparent
    // pixels.
    var bitmapa = Bitmap.createBitmap(dekodovanaIkona.width, dekodovanaIkona.height, Bitmap.Config.ARGB_8888)
    var canvas  = Canvas(bitmapa)
    canvas.drawColor(Color.rgb( 160, 160, 160))  //160 160 160

    var farbickovnicek = Paint()
    farbickovnicek.color = Color.BLACK  //nastav farbu
    // A 3 dp stroke in pixels, for example 9 px at density 3.
    farbickovnicek.strokeWidth = context.dip(3).toFloat()

    canvas.drawBitmap(dekodovanaIkona, 0f, 0f, null)
    // The lines end at width − 1 and height − 1, the last pixel; a 48 × 48 icon gets lines from
    // (0,0) to (47,47) and from (47,0) to (0,47).
    canvas.drawLine(0f, 0f, (dekodovanaIkona.width - 1).toFloat(), (dekodovanaIkona.height - 1).toFloat(), farbickovnicek)
    canvas.drawLine((dekodovanaIkona.width - 1).toFloat(), 0f, 0f, (dekodovanaIkona.height - 1).toFloat(), farbickovnicek)

    setImageBitmap(bitmapa)
}
