package sk.a2k.mcpebaresy

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/**
 * Must be assigned before logD or logDFullStack run, since both read it for the log tag; an unset
 * value throws UninitializedPropertyAccessException.
 */
@SuppressLint("StaticFieldLeak")
lateinit var aca: MainActivity

/**
 * Case-insensitive match, so "Debug" also enables logging; every other build type silences logD
 * and logDFullStack.
 */
val dbgP = BuildConfig.BUILD_TYPE.compareTo("debug", true) == 0
val svety = ArrayList<Svet>()
val mutex = Mutex()
/**
 * One permit, so only one holder at a time.
 */
val reklamaSemaphore = Semaphore(1)
val svetyNazvy = ArrayList<String>()
val svetyAdresa = HashMap<String, Svet>()
val svetyProperties = EnumMap<Cloudy, OneTargetProperties>(Cloudy::class.java)
val memAccess = EnumMap<Cloudy, MemAccess>(Cloudy::class.java)


    @SuppressLint("StaticFieldLeak")
    var rcView: androidx.recyclerview.widget.RecyclerView? = null

    var aktualna_pozicia = 0
    var initComplete = false
    var reklamaObject: Reklama? = null

    var sortAscDesc:  Boolean = false
    var sortDelFirst: Boolean = false
    var sortWorldDate:Boolean = true

    var orientPortr = false


    lateinit var nastavenia: SharedPreferences
var deviceName= ""

lateinit var adapterNazvy: ArrayAdapter<String>

lateinit var contRes: ContentResolver

lateinit var internalMemoryPath: String

fun logD(sprava:Any?, vypisCas:Boolean = false) {
    if (dbgP) {
        // first stack frame after the logD frames is the caller
        var indexVolajuceho = 0
        var najdeny = false
        for (i in Thread.currentThread().stackTrace.indices) {
            if (Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) najdeny = true
            if (najdeny && !Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) {
                indexVolajuceho = i
                break
            }
        }
        if (!vypisCas) {
            Log.println(
                Log.DEBUG,
                aca.packageName,
                " - " +
                        Thread.currentThread().stackTrace[indexVolajuceho].fileName +
                        ":" +
                        Thread.currentThread().stackTrace[indexVolajuceho].className +
                        "(" +
                        Thread.currentThread().stackTrace[indexVolajuceho].methodName +
                        "), " +
                        Thread.currentThread().stackTrace[indexVolajuceho].lineNumber +
                        " = " +
                        spravaToString(sprava)
            )
        } else {
            // Built per call because SimpleDateFormat is not thread-safe; the pattern gives
            // millisecond precision.
            val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS")
            val aktualnyCas = sdf.format(Date())
            Log.println(
                Log.DEBUG,
                aca.packageName,
                " - " +
                        Thread.currentThread().stackTrace[indexVolajuceho].fileName +
                        ":" +
                        Thread.currentThread().stackTrace[indexVolajuceho].className +
                        "(" +
                        Thread.currentThread().stackTrace[indexVolajuceho].methodName +
                        "), " +
                        Thread.currentThread().stackTrace[indexVolajuceho].lineNumber +
                        " (" + aktualnyCas + ")" +
                        " = " +
                        spravaToString(sprava)
            )
        }
    }
}

fun logDFullStack(sprava:Any?) {
        if (dbgP) {
            // Unlike logD, a null message logs nothing at all.
            if (sprava != null) {
                // first stack frame after the logD frames is the caller
                var indexVolajuceho = 0
                var najdeny = false
                for (i in Thread.currentThread().stackTrace.indices) {
                    if (Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) najdeny = true
                    if (najdeny && !Thread.currentThread().stackTrace[i].methodName.startsWith("logD")) {
                        indexVolajuceho = i
                        break
                    }
                }
                Log.println(
                    Log.DEBUG,
                    aca.getString(R.string.app_name),
                    " - FULL STACK - " +
                            Thread.currentThread().stackTrace[indexVolajuceho].fileName +
                            ":" +
                            Thread.currentThread().stackTrace[indexVolajuceho].className +
                            "(" +
                            Thread.currentThread().stackTrace[indexVolajuceho].methodName +
                            "), " +
                            Thread.currentThread().stackTrace[indexVolajuceho].lineNumber +
                            " = " +
                            spravaToString(sprava)
                )
                // Prints every frame, including getStackTrace and this function itself.
                for (t in Thread.currentThread().stackTrace.toList()) {
                    Log.println(Log.DEBUG, aca.getString(R.string.app_name), t.toString())
                }
            }
        }
}

fun Context.toast(message: CharSequence) =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
        show()
    }

/**
 * Arrays and lists give one element per line with a trailing newline, e.g. listOf(1, 2) gives
 * "1\n2\n". An empty one gives "", and null gives " null" with a leading space.
 */
fun spravaToString(sprava:Any?):String {
    var odpoved = ""
    when (sprava) {
        null -> odpoved = "$odpoved null"
        is Array<*> -> for (i in sprava) odpoved = "$odpoved$i\n"
        is List<*> -> for (i in sprava) odpoved = "$odpoved$i\n"
        else -> odpoved = "$odpoved$sprava"
    }
    return odpoved
}

fun Context.longToast(message: CharSequence) =
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply {
        show()
    }

fun Context.longToast(messageResource: Int) =
        Toast.makeText(this, messageResource, Toast.LENGTH_LONG).apply {
            show()
        }

fun Context.toast(messageResource: Int) =
        Toast.makeText(this, messageResource, Toast.LENGTH_SHORT).apply {
            show()
        }
