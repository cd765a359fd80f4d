/*
 * Sends the string form of Cloudy.SDCARD through MemTest's kanal from a coroutine.
 */
package sk.a2k.mcpebaresy

suspend fun MemTest.sendSdCardName11() {
    kanal.send(Cloudy.SDCARD.toString())
}
