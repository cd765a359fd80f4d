package sk.a2k.mcpebaresy

suspend fun MemTest.sendExternalName11() {
    // Sends Cloudy.EXTERNAL as text; the receiver must match that string.
    kanal.send(Cloudy.EXTERNAL.toString())
}
