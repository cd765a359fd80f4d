/*
 * Sends the given string through activity.kanal, then logs it.
 */
package sk.a2k.mcpebaresy

suspend fun sendAkoDalej(activity: MainActivity, akoDalej: String) {
    activity.kanal.send(akoDalej)
    logD("poslane $akoDalej")
}
