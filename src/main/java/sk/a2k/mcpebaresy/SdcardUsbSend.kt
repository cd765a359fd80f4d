package sk.a2k.mcpebaresy

/**
 * After the SD card, sends the next step, USBOTG, as text on test.kanal and suspends until the
 * channel accepts it.
 */
internal suspend fun sdcardUsbSend(test: MemTest) {
    test.kanal.send(Cloudy.USBOTG.toString())
}
