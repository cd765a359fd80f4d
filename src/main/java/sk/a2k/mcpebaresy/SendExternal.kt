/*
 * Sends Cloudy.EXTERNAL as text through activity.kanal, then logs it.
 */
package sk.a2k.mcpebaresy

suspend fun sendExternal(activity: MainActivity) {
    activity.kanal.send(Cloudy.EXTERNAL.toString())
    logD("poslane EXTERNAL")
}
