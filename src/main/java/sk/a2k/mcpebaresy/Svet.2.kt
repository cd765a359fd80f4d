package sk.a2k.mcpebaresy

/**
 * The device suffix is skipped when it is this device or empty; the comment suffix is skipped when
 * empty.
 */
fun pridajCas(_zPoslednehoCasu : Long, fromDevice : String, deviceName : String, komentar : String) : String =
    java.text.DateFormat.getDateTimeInstance(
        java.text.DateFormat.SHORT,
        java.text.DateFormat.MEDIUM
    )
        .format(java.util.Date(_zPoslednehoCasu)) + (if (fromDevice == deviceName || fromDevice == "") "" else
            aca.getString(R.string.fromTxt,fromDevice)) + (if (komentar =="") "" else aca.getString(R.string.fromComment, komentar))
