/*
 * Sends Cloudy.APPLICATION's string form through kanal, just as checkInternalMemoryAppName does.
 */
package sk.a2k.mcpebaresy

suspend fun MemTest.sendAppDataName() {
    kanal.send(Cloudy.APPLICATION.toString())
}
