/*
 * Sends the string form of Cloudy.USBOTG through MemTest's kanal from a coroutine.
 */
package sk.a2k.mcpebaresy

suspend fun MemTest.sendUsbName610() {
    kanal.send(Cloudy.USBOTG.toString())
}
