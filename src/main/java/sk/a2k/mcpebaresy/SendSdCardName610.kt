/*
 * Sends Cloudy.SDCARD's string form through kanal, just as sendSdCardName11 does.
 */
package sk.a2k.mcpebaresy

suspend fun MemTest.sendSdCardName610() {
    kanal.send(Cloudy.SDCARD.toString())
}
