package sk.a2k.mcpebaresy

suspend fun MemTest.sendBackupDirName11() {
    // Sends Cloudy.EXTERNAL as text, even though the name says backup directory.
    kanal.send(Cloudy.EXTERNAL.toString())
}
