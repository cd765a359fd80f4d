/*
 * Sends the string form of Cloudy.APPLICATION through kanal from a coroutine.
 */
package sk.a2k.mcpebaresy

suspend fun MemTest.checkInternalMemoryAppName() {
    kanal.send(Cloudy.APPLICATION.toString())
}
