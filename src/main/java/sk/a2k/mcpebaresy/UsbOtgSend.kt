/*
 * Sends the string form of USBOTG on the test's kanal channel.
 */
package sk.a2k.mcpebaresy

internal suspend fun usbOtgSend(test: MemTest) {
    test.kanal.send(Cloudy.USBOTG.toString())
}
